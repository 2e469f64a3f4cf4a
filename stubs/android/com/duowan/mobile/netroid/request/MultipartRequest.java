/* Stand-in for the Netroid HTTP library (not served by Maven Central): multipart/form-data upload of files and text fields, answer as a String. */
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.error.NetroidError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MultipartRequest extends StringRequest {
    private final String boundary = "----NetroidFormBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final HashMap<String, File> files;
    private final HashMap<String, String> params;

    /** files: part name to file (sent with the file's name and type); params: text parts. Sent as a POST. */
    public MultipartRequest(String url, Listener<String> listener, HashMap<String, File> files, HashMap<String, String> params) {
        super(Request.POST, url, listener);
        this.files = files;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws NetroidError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> fields = getParams();
            if (fields != null) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    write(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n"
                            + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                            + field.getValue() + "\r\n");
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> part : files.entrySet()) {
                    File file = part.getValue();
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    write(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + part.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\n"
                            + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
                    copy(file, out);
                    write(out, "\r\n");
                }
            }
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            throw new NetroidError(e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    private static void copy(File file, ByteArrayOutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
    }
}
