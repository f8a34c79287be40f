// Stand-in for the app's web server (dictionary catalogue, dictionary files, "other apps" list), which cannot be had
// here: a small HTTP server on 127.0.0.1 that answers GET, HEAD and POST with the file at the request's path under
// a folder (the query string is ignored), or 404. Tests and runs point the app's URL resources at it.
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LocalHttpServer {
    private final File root;
    private final int port;
    private ServerSocket serverSocket;

    public LocalHttpServer(File root, int port) {
        this.root = root;
        this.port = port;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "LocalHttpServer");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                answer(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // a closed server ends the loop; a broken connection only ends that request
            }
        }
    }

    private void answer(InputStream in, OutputStream out) throws IOException {
        String[] request = readLine(in).split(" ");
        long bodyLength = 0;
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            if (header.toLowerCase().startsWith("content-length:")) bodyLength = Long.parseLong(header.substring(15).trim());
        }
        while (bodyLength > 0 && in.read() != -1) bodyLength--;
        if (request.length < 2) return;
        String method = request[0];
        String path = URLDecoder.decode(request[1].split("\\?")[0], "UTF-8");
        File file = new File(root, path);
        boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        String status = !method.equals("GET") && !method.equals("HEAD") && !method.equals("POST") ? "405 Method Not Allowed"
                : found ? "200 OK" : "404 Not Found";
        byte[] body = found && status.startsWith("200") ? Files.readAllBytes(file.toPath()) : status.getBytes(StandardCharsets.UTF_8);
        String type = found ? URLConnection.guessContentTypeFromName(file.getName()) : "text/plain";
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + (type != null ? type : "application/octet-stream")
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        if (!method.equals("HEAD")) out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString("ISO-8859-1");
    }
}
