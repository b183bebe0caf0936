package com.dortefen.loginsdk.model;

/**
 * 数据实体的标记接口
 */
public interface Model {
}
