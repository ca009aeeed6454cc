package com.store.rmdigital;

import http.ApiCall;

// The panel server: its address is the "api.url" system property
class ApiClient {
   static ApiClient getService() {
      return new ApiClient();
   }

   ApiCall<AppConfig> getContent() {
      return new ApiCall<>(System.getProperty("api.url", "http://localhost:8080/") + "content.json", AppConfig.class);
   }
}
