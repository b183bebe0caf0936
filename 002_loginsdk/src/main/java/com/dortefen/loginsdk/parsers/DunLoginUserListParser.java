/*
 * Parses the account list response: common fields first, then each entry of data "accounts" into
 * an AccountInfo with id, name and ticket, collected into one list on the result.
 */
package com.dortefen.loginsdk.parsers;

import com.dortefen.loginsdk.model.AuthBindResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商盾账号列表：data 中 token 和 accounts:[{"accountid","name","ticket"}]
 */
public class DunLoginUserListParser extends AbstractParser<AuthBindResult> {

    @Override
    public AuthBindResult parse(String content) throws JSONException {
        AuthBindResult result = new AuthBindResult();
        JSONObject data = PassportCommonParser.parseCommon(result, content);
        // A missing data object or a missing or non-array "accounts" both yield null here.
        JSONArray array = data == null ? null : data.optJSONArray("accounts");
        if (array != null) {
            ArrayList<AuthBindResult.AccountInfo> accounts = new ArrayList<AuthBindResult.AccountInfo>();
            for (int i = 0; i < array.length(); i++) {
                // Throws JSONException if an element is not an object, which aborts the whole
                // parse.
                JSONObject item = array.getJSONObject(i);
                AuthBindResult.AccountInfo account = new AuthBindResult.AccountInfo();
                account.accountId = PassportCommonParser.optString(item, "accountid");
                account.name = PassportCommonParser.optString(item, "name");
                account.ticket = PassportCommonParser.optString(item, "ticket");
                accounts.add(account);
            }
            // An empty array still sets an empty list; only a missing array leaves the accounts
            // unset.
            result.setAccounts(accounts);
        }
        return result;
    }
}
