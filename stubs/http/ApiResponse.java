// Stand-in for the HTTP client library that the panel calls go through (not served by any registry).
package http;

public class ApiResponse<T> {
   private final int code;
   private final T body;

   ApiResponse(int code, T body) {
      this.code = code;
      this.body = body;
   }

   static boolean isSuccessful(int code) {
      return code >= 200 && code < 300;
   }

   public boolean isSuccessful() {
      return isSuccessful(this.code);
   }

   public T body() {
      return this.body;
   }
}
