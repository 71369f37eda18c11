/*
 * Each POST is printed and answered 200 with no body; a GET uses only the last name in its path,
 * so /a/b/x.json serves x.json from the folder.
 */
package com.jh.server;

import com.jh.sdk.DAUConstant;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the config server and the report server, which can't be had. It answers
 * GET /<appId>.json with that file from its folder (404 for an unknown appId) and prints the
 * body of each POST, a report. Run: java -cp target/classes com.jh.server.StubServer FOLDER [PORT]
 */
public class StubServer {
    public static HttpServer start(File folder, int port, PrintStream out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[0];
            int status = 200;
            if (exchange.getRequestMethod().equals("POST")) {
                out.println("report: " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            } else {
                File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else {
                    status = 404;
                }
            }
            exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : DAUConstant.Reprot_Server_Port, System.out);
    }
}
