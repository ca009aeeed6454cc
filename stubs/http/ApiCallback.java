// Stand-in for the HTTP client library that the panel calls go through (not served by any registry).
package http;

public interface ApiCallback<T> {
   void onResponse(ApiCall<T> call, ApiResponse<T> response);

   void onFailure(ApiCall<T> call, Throwable error);
}
