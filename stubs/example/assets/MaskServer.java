package example.assets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * A small working replacement for the mask download server (https://assets.example/face_mask/masks_v3/),
 * listening on 127.0.0.1 only. It serves the masks made from a folder of placeholder masks: each
 * subfolder LABEL is offered as the online mask "LABEL_online", so that it does not clash with the
 * face camera's own mask of that label.
 * - list.txt: one line a mask: name, zip URL, thumbnail URL, preview URL, separated by spaces;
 * - NAME.zip: the folder entry "NAME/" and the files of the placeholder mask under it, with its
 *   icon "NAME/NAME_icon.png";
 * - NAME_thumb.png, NAME_preview.png: a plain square in a colour of the mask's own.
 * Run: java -cp target/classes example.assets.MaskServer PORT src/main/assets/masks_v3, then give
 * the app the setting -Dmask.server=http://127.0.0.1:PORT/face_mask/masks_v3/
 */
public class MaskServer implements HttpHandler {

    public static final String PATH = "/face_mask/masks_v3/";

    private final HttpServer server;
    private final File masksDir;

    private MaskServer(HttpServer server, File masksDir) {
        this.server = server;
        this.masksDir = masksDir;
    }

    /** Starts serving masksDir on 127.0.0.1:port (0 picks a free port). */
    public static MaskServer start(int port, File masksDir) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MaskServer maskServer = new MaskServer(httpServer, masksDir);
        httpServer.createContext(PATH, maskServer);
        httpServer.start();
        return maskServer;
    }

    /** The address to give the app as its "mask.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MaskServer maskServer = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("mask server: " + maskServer.url());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body = null;
        if (file.equals("list.txt")) {
            body = list();
        } else if (file.endsWith(".zip") && source(file.substring(0, file.length() - 4)) != null) {
            body = zip(file.substring(0, file.length() - 4));
        } else if (file.endsWith("_thumb.png") && source(file.substring(0, file.length() - 10)) != null) {
            body = image(file.substring(0, file.length() - 10), 96);
        } else if (file.endsWith("_preview.png") && source(file.substring(0, file.length() - 12)) != null) {
            body = image(file.substring(0, file.length() - 12), 256);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private File[] labels() {
        File[] dirs = masksDir.listFiles(File::isDirectory);
        if (dirs == null) {
            return new File[0];
        }
        Arrays.sort(dirs);
        return dirs;
    }

    // The placeholder mask that the online mask name was made from, or null.
    private File source(String name) {
        for (File dir : labels()) {
            if ((dir.getName() + "_online").equals(name)) {
                return dir;
            }
        }
        return null;
    }

    private byte[] list() {
        StringBuilder text = new StringBuilder();
        for (File dir : labels()) {
            String name = dir.getName() + "_online";
            text.append(name).append(' ').append(url()).append(name).append(".zip ")
                    .append(url()).append(name).append("_thumb.png ")
                    .append(url()).append(name).append("_preview.png\n");
        }
        return text.toString().getBytes();
    }

    private byte[] zip(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name + "/"));
        zip.closeEntry();
        File[] files = source(name).listFiles(File::isFile);
        Arrays.sort(files);
        for (File file : files) {
            zip.putNextEntry(new ZipEntry(name + "/" + file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
        zip.putNextEntry(new ZipEntry(name + "/" + name + "_icon.png"));
        zip.write(image(name, 96));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    // A size x size PNG of one colour, taken from the mask's name so that masks differ.
    static byte[] image(String name, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color((name.hashCode() & 0x7f7f7f) | 0x404040));
        graphics.fillRect(0, 0, size, size);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
