package com.belnetia.common.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Each implementation turns one XML response stream into a Map; which keys it holds depends on the
 * implementation.
 */
public interface XMLProtocal {
    /**
     * 解析xml协议
     *
     * @param in xml协议输入流
     * @return 解析的数据封装在Map中返回
     * @throws XmlPullParserException
     * @throws IOException
     */
    public Map<String, Object> parse(InputStream in) throws XmlPullParserException, IOException;
}
