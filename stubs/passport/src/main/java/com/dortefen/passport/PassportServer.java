/*
 * Stand-in for the passport service (test use only). A small HTTP server on 127.0.0.1:80 that
 * answers every path the SDK's PassportApi calls (the tests map passport.example to 127.0.0.1
 * with -Djdk.net.hosts.file=stubs/passport/hosts). Accounts and everything else live in memory;
 * the static methods below are the test hooks.
 */
package com.dortefen.passport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class PassportServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 80;

    /**
     * The running HttpServer is also kept in the system properties: a copy of this class loaded
     * by another class loader (another Robolectric sandbox) stops it before binding the port.
     */
    private static final String RUNNING_KEY = "com.dortefen.passport.server";

    private static final PassportService SERVICE = new PassportService();

    private static HttpServer server;
    private static ExecutorService executor;

    private PassportServer() {
    }

    /** Starts listening; does nothing when this copy is already running. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        Object other = System.getProperties().get(RUNNING_KEY);
        if (other instanceof HttpServer) {
            ((HttpServer) other).stop(0);
        }
        try {
            HttpServer created = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
            created.createContext("/", new Handler());
            executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "passport-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
            created.setExecutor(executor);
            startAsDaemon(created);
            server = created;
            System.getProperties().put(RUNNING_KEY, created);
        } catch (IOException e) {
            throw new IllegalStateException("passport stand-in cannot listen on " + HOST + ":" + PORT, e);
        }
    }

    /**
     * HttpServer.start() makes its dispatcher thread with the daemon flag of the calling thread;
     * starting it from a daemon thread lets the JVM exit without stop().
     */
    private static void startAsDaemon(final HttpServer created) {
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                created.start();
            }
        }, "passport-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        if (System.getProperties().get(RUNNING_KEY) == server) {
            System.getProperties().remove(RUNNING_KEY);
        }
        server = null;
        executor = null;
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    /** Forgets all accounts, sessions, codes and tokens, and restores the default settings. */
    public static void reset() {
        SERVICE.clear();
    }

    // ------------------------------------------------------------------ accounts

    /** Adds an account and returns its user id. phone may be null. */
    public static String addAccount(String userName, String password, String phone) {
        return SERVICE.newAccount(userName, password, phone).userId;
    }

    /** The account with this user id, user name or phone, or null. */
    public static Account account(String key) {
        return SERVICE.find(key);
    }

    public static void setNickname(String user, final String nickname) {
        final Account a = require(user);
        SERVICE.update(() -> a.nickname = nickname);
    }

    public static void setHeadUrl(String user, final String headUrl) {
        final Account a = require(user);
        SERVICE.update(() -> a.headUrl = headUrl);
    }

    /** The vip / qiangui / money flags user/info reports. */
    public static void setFlags(String user, final boolean vip, final boolean qianGui, final boolean money) {
        final Account a = require(user);
        SERVICE.update(() -> {
            a.vip = vip;
            a.qianGui = qianGui;
            a.money = money;
        });
    }

    /**
     * The WX openid that WX codes without ':' (those of the WX SDK stand-in) stand for; default
     * "wx-device-user". A code "openid:anything" always stands for openid.
     */
    public static void setWxOpenId(String openId) {
        SERVICE.setWxOpenId(openId);
    }

    /** Links a third-party identity (thirdtype "QQ", "WECHAT", ...) to the account. */
    public static void linkThirdParty(String user, String thirdType, String openId) {
        SERVICE.linkIdentity(require(user), thirdType + ":" + openId);
    }

    // ------------------------------------------------------------------ checks the tests switch on

    /** Password login of this account needs an image code (785 / 786) from the first attempt. */
    public static void requireCaptcha(String user, final boolean required) {
        final Account a = require(user);
        SERVICE.update(() -> a.requireCaptcha = required);
    }

    /** mobile/getcode for this phone needs an image code (785 / 786). */
    public static void requireSmsCaptcha(String phone, boolean required) {
        SERVICE.requireSmsCaptcha(phone, required);
    }

    /**
     * Flags the account risky: password login answers code (9 = set a new password and verify
     * the phone, 11 = verify the phone) with a warnkey; app/confirmPsw answers status "9"/"11".
     * 0 clears it. warn/remove clears it.
     */
    public static void setRisk(String user, final int code) {
        final Account a = require(user);
        SERVICE.update(() -> a.risk = code);
    }

    /** warn/remove without a new password answers code 2 (go set a new password). */
    public static void setMustResetPassword(String user, final boolean must) {
        final Account a = require(user);
        SERVICE.update(() -> a.mustResetPassword = must);
    }

    /** Logged in elsewhere: ppu/validate and user/info answer code 6 until the next login. */
    public static void setOffline(String user, final boolean offline) {
        final Account a = require(user);
        SERVICE.update(() -> a.offline = offline);
    }

    /** Third-party login of this account answers 1537 (confirm password + image code). */
    public static void requireThirdPartyConfirm(String user, final boolean required) {
        final Account a = require(user);
        SERVICE.update(() -> a.requireThirdConfirm = required);
    }

    /**
     * Grants a shield login for mobile and returns its random code (the SDK sends
     * enc(mobile＃code) to app/dunlogin_userlist). The list holds the given users, or the
     * account bound to mobile when none are given.
     */
    public static String grantShield(String mobile, String... users) {
        List<String> ids = new ArrayList<String>();
        if (users.length == 0) {
            Account owner = SERVICE.find(mobile);
            if (owner != null) {
                ids.add(owner.userId);
            }
        }
        for (String user : Arrays.asList(users)) {
            ids.add(require(user).userId);
        }
        return SERVICE.grantShield(mobile, ids);
    }

    // ------------------------------------------------------------------ reading what happened

    /** The code of the last SMS "sent" to phone, or null. Random 6 digits each time. */
    public static String lastSmsCode(String phone) {
        return SERVICE.lastSmsCode(phone);
    }

    /** The tokencode answered with the last SMS to phone, or null. */
    public static String lastSmsToken(String phone) {
        return SERVICE.lastSmsToken(phone);
    }

    /** The codetype of the last SMS to phone, or null. */
    public static String lastSmsCodetype(String phone) {
        return SERVICE.lastSmsCodetype(phone);
    }

    public static int smsCount(String phone) {
        return SERVICE.smsCount(phone);
    }

    /** The code drawn by the last validcode/get for vcodekey, or null. */
    public static String imageCode(String vcodekey) {
        return SERVICE.imageCode(vcodekey);
    }

    /** The vcodekey of the last validcode/get, or null. */
    public static String lastVcodekey() {
        return SERVICE.lastVcodekey();
    }

    /** The PPU of the account's last login, or null. */
    public static String currentPpu(String user) {
        return SERVICE.currentPpu(require(user));
    }

    /** The bytes of the account's uploaded head image, or null. */
    public static byte[] uploadedFace(String user) {
        return SERVICE.lastFace(require(user));
    }

    /** The decoded params (query, form or multipart fields) of the last request to path. */
    public static Map<String, String> lastRequest(String path) {
        return SERVICE.lastRequest(path);
    }

    public static int requestCount(String path) {
        return SERVICE.requestCount(path);
    }

    private static Account require(String user) {
        Account a = SERVICE.find(user);
        if (a == null) {
            throw new IllegalArgumentException("no account " + user);
        }
        return a;
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            PassportService.Reply reply;
            try {
                reply = SERVICE.handle(HttpForm.read(exchange));
            } catch (Exception e) {
                reply = new PassportService.Reply(500, "text/plain; charset=utf-8",
                        String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (String cookie : reply.cookies) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = exchange.getResponseBody();
            try {
                out.write(reply.body);
            } finally {
                out.close();
            }
        }
    }
}
