/*
 * Apache HTTP request interceptor that logs a description of each URI request made through
 * AdHttpClient, but only while the client's log settings allow it.
 */
package com.mellerex.ad;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

final class LoggingInterceptor implements HttpRequestInterceptor {
    LoggingInterceptor(AdHttpClient client) {
      this.client = client;
    }

    public final void process(HttpRequest httprequest, HttpContext httpcontext) {
      // The settings are read on every request, so later changes to client.settings apply to the
      // next request. A null value turns logging off, and requests that are not HttpUriRequest are
      // never logged.
      LogSettings settings = client.settings;
      if(settings != null && settings.isLoggable() && (httprequest instanceof HttpUriRequest)) {
        settings.println(AdHttpClient.describeRequest((HttpUriRequest) httprequest, settings.isAuthLoggable()));
      }
    }

    final AdHttpClient client;
  }
