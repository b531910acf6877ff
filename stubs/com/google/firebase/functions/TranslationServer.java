// Stand-in for the server function that translated messages (the app POSTs
// <firebase_base_url>/translation with {messageId, targetLanguage}): a tiny HTTP server on
// localhost that finds the message through messageIndex in the in-memory database and writes
// translations/<targetLanguage> on it. No translation engine is served, so the "translation" is
// a plain stand-in: the original text marked with the target language.
package com.google.firebase.functions;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class TranslationServer {
    public static final int DEFAULT_PORT = 8089;

    private HttpServer server;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translation", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                status = translate(new Gson().fromJson(body, Map.class));
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        byte[] response = (status == 200 ? "OK" : "Error " + status).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private int translate(Map<?, ?> request) {
        if (request == null || !(request.get("messageId") instanceof String) || !(request.get("targetLanguage") instanceof String)) return 400;
        String messageId = (String) request.get("messageId");
        String language = (String) request.get("targetLanguage");
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // Calling getResult() at once works only because the stub's get() hands back a finished
        // task; a Task from the SDK's get() may still be running, and getResult() then throws
        // IllegalStateException.
        Object index = root.child("messageIndex").child(messageId).get().getResult().getValue();
        if (!(index instanceof Map)) return 404;
        Object threadId = ((Map<?, ?>) index).get("threadId");
        DatabaseReference message = root.child("chatrooms").child(String.valueOf(((Map<?, ?>) index).get("chatroomId")))
                .child(threadId == null ? "messages" : "threads/" + threadId + "/replies").child(messageId);
        Object text = message.child("text").get().getResult().getValue();
        if (!(text instanceof String)) return 404;
        message.child("translations").child(language).setValue("[" + language + "] " + text);
        return 200;
    }
}
