/*
 * Stand-in for the SoundCloud API, which can't be had here: the part of it that the app calls.
 * GET /resolve.json?url=U&client_id=C answers the playlist of playlist.json beside this file when U
 * is its permalink_url, with the tracks' stream and artwork URLs on this server, and 404 with an
 * error body for any other U. GET /artworks/... answers a small PNG. Streams are not served: the
 * host's media player (Robolectric's ShadowMediaPlayer) stands in for the device's.
 * Run from the project's root: java stubs/SoundCloudStub.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SoundCloudStub {

    /** Starts the stub on localhost; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        String playlist = new String(Files.readAllBytes(Paths.get("stubs", "playlist.json")), StandardCharsets.UTF_8);
        Matcher permalink = Pattern.compile("\"permalink_url\": *\"([^\"]*)\"").matcher(playlist);
        permalink.find();
        String playlistUrl = permalink.group(1);

        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/resolve.json", exchange -> {
            // The client_id is never read, so any value or none gets the playlist, unlike
            // SoundCloud, which refuses a request without a valid client ID.
            Matcher url = Pattern.compile("(?:^|&)url=([^&]*)").matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
            if (url.find() && URLDecoder.decode(url.group(1), StandardCharsets.UTF_8).equals(playlistUrl)) {
                send(exchange, 200, "application/json", playlist.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "application/json", "{\"errors\":[{\"error_message\":\"404 - Not Found\"}]}".getBytes());
            }
        });
        // Every path under /artworks/ gets the same 64 by 64 image, where SoundCloud serves each
        // track's own artwork.
        server.createContext("/artworks/", exchange -> send(exchange, 200, "image/png", png.toByteArray()));
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("SoundCloud stub on http://localhost:" + server.getAddress().getPort());
    }
}
