package com.dortefen.loginsdk.log;

/**
 * Implemented by loggers that keep logs locally so LogFacade.flush can clear them.
 */
public interface LogFlushable {

    /**
     * 清理本地存储的log
     */
    void flush();
}
