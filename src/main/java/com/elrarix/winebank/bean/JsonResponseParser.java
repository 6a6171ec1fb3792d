/*
 * Converts a response body into the result type of an xUtils callback using fastjson; every class
 * annotated with @HttpResponse(parser = JsonResponseParser.class) is decoded here.
 */
package com.elrarix.winebank.bean;

import com.alibaba.fastjson.JSON;

import org.xutils.common.util.ParameterizedTypeUtil;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/*把服务器返回的JSON文本转成回调的结果类型；空内容或不是JSON时返回null*/
public class JsonResponseParser implements ResponseParser<String> {

    /**
     * Both request hooks are left empty, so nothing is added to or read from the request around
     * the call.
     */
    @Override
    public void beforeRequest(UriRequest request) throws Throwable {
    }

    @Override
    public void afterRequest(UriRequest request) throws Throwable {
    }

    /**
     * Returns a List when the declared result is a List and a single object otherwise; any
     * exception thrown while parsing becomes null.
     */
    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        if (result == null || result.trim().length() == 0) {
            return null;
        }
        try {
            if (resultClass == List.class) {
                Type itemType = ParameterizedTypeUtil.getParameterizedType(resultType, List.class, 0);
                // For List<List<String>> the element type List<String> is reduced to the raw List,
                // so inner type arguments are lost.
                if (itemType instanceof ParameterizedType) {
                    itemType = ((ParameterizedType) itemType).getRawType();
                }
                return JSON.parseArray(result, (Class<?>) itemType);
            }
            // Binds to resultClass, not resultType, so generic arguments of a non-list result type
            // are ignored.
            return JSON.parseObject(result, resultClass);
        } catch (Exception e) {
            // A malformed body, an element type that fails the Class cast (a wildcard or type
            // variable), and an empty body all reach the caller as null.
            return null;
        }
    }
}
