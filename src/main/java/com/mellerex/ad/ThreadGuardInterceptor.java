/*
 * Runs before each request on an AdHttpClient, aborting it with a RuntimeException when
 * forbidRequests reports TRUE for the current thread.
 */
package com.mellerex.ad;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class ThreadGuardInterceptor
  implements HttpRequestInterceptor
{
  public final void process(HttpRequest request, HttpContext context)
  {
    if ((AdHttpClient.forbidRequests.get() != null) && (AdHttpClient.forbidRequests.get().booleanValue()))
    {
      throw new RuntimeException("This thread forbids HTTP requests");
    }
  }
}
