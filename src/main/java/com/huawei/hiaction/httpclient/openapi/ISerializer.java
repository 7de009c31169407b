package com.huawei.hiaction.httpclient.openapi;

/**
 * 请求体与响应体的序列化器
 */
public interface ISerializer {
    /**
     * 将对象序列化为字节流
     *
     * @param target 要序列化的对象
     * @param charset 字符集
     * @return 字节流
     */
    byte[] serialize(Object target, String charset);

    /**
     * 将字节流反序列化为指定类型
     *
     * @param data 字节流
     * @param charset 字符集
     * @param cls 目标类型
     * @param <T> 目标类型
     * @return 反序列化结果
     */
    <T> T deserialize(byte[] data, String charset, Class<T> cls);

    /**
     * 获取该序列化器对应的ContentType
     *
     * @param charset 字符集
     * @return ContentType
     */
    String getContentType(String charset);
}
