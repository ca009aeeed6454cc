/*
 * Runs an HTTP server on a free loopback port that answers each path with the same-named file from
 * stubs/panel. The exception is content.json, which is served from an editable copy. Each request
 * name is logged, and files ending in held wait for the gate. A name with queued failure statuses
 * gets those statuses first, one per request. The constructor starts the server and points api.url
 * at it, so ApiClient reaches it.
 */
package com.store.rmdigital;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// Serves stubs/panel on loopback, its content.json pointed at this server, and sets api.url to it
class Panel {
   final HttpServer server;
   final String url;
   String content;
   /**
    * The server's handler threads write to this list while tests read it, hence a copy-on-write
    * list.
    */
   final List<String> requests = new CopyOnWriteArrayList<>();
   /**
    * For each file name, the statuses still to answer before the file is served with 200.
    */
   final Map<String, Deque<Integer>> failures = new HashMap<>();
   // Files ending in held (the APK) are answered once this opens, so that a test can first start Pulling
   final CountDownLatch gate = new CountDownLatch(1);
   String held = ".apk";

   Panel() throws IOException {
      this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      // Port 0 lets the system pick a free port; the URL uses the one actually bound.
      this.url = "http://localhost:" + this.server.getAddress().getPort() + "/";
      // Rewrites content.json's URLs that point at the default server address to this server, so
      // images and downloads come here too.
      this.content = new String(read("content.json"), StandardCharsets.UTF_8).replace("http://localhost:8080/", this.url);
      this.server.createContext("/", exchange -> {
         String name = exchange.getRequestURI().getPath().substring(1);
         this.requests.add(name);
         if (name.endsWith(this.held)) {
            try {
               // Waits at most 10 seconds; after that the file is served anyway.
               this.gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
            }
         }
         Deque<Integer> statuses = this.failures.get(name);
         byte[] body = name.equals("content.json") ? this.content.getBytes(StandardCharsets.UTF_8) : read(name);
         if (statuses != null && !statuses.isEmpty()) {
            // Length -1 sends the status with no body.
            exchange.sendResponseHeaders(statuses.poll(), -1);
         } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
               out.write(body);
            }
         }
         exchange.close();
      });
      // A cached pool gives each request its own thread, so a held APK request does not block
      // content.json or images.
      this.server.setExecutor(Executors.newCachedThreadPool());
      this.server.start();
      System.setProperty("api.url", this.url);
   }

   static byte[] read(String name) throws IOException {
      return Files.readAllBytes(Paths.get("stubs/panel", name));
   }

   // Replaces a piece of content.json, such as "\"status\": 1"
   Panel set(String piece, String replacement) {
      this.content = this.content.replace(piece, replacement);
      return this;
   }

   void fail(String name, Integer... statuses) {
      // Replaces any statuses already queued for that name.
      this.failures.put(name, new ArrayDeque<>(List.of(statuses)));
   }

   void stop() {
      this.server.stop(0);
   }
}
