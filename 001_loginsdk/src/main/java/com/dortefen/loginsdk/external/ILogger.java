package com.dortefen.loginsdk.external;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义日志对外接口
 */
public interface ILogger {

    /**
     * 不输出日志
     */
    short NONE = 0;
    /**
     * 标准日志等级
     */
    short STANDARD_LOG = 1;
    /**
     * 完整日志等级
     */
    short FULL_LOG = 2;

    /**
     * 日志等级注解
     */
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.METHOD})
    @Retention(RetentionPolicy.SOURCE)
    @interface LogLevel {
    }

    /**
     * 设置TAG
     *
     * @param mTag 日志Tag
     */
    void setTag(String mTag);

    /**
     * 输出普通日志
     *
     * @param content 日志内容
     */
    void log(String content);

    /**
     * 输出异常日志
     *
     * @param content 日志内容
     * @param e       异常类
     */
    void log(String content, Throwable e);

}
