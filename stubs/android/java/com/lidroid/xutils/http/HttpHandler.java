/* Stand-in for xUtils 2's HttpHandler, written for this app: the handle HttpUtils.download returns; the app does nothing with it. */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
