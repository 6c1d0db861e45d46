/*
 * Stand-in for the meter-photo recognition service behind other/uploadRecognitionImage. It reads
 * the multipart/form-data upload (field "file"), writes the image to a temporary file and hands it
 * to Debian's tesseract (packages tesseract-ocr, tesseract-ocr-eng), one text line, digits only;
 * the digits it reads are the meter reading.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

final class MeterRecognizer {
    /** What came of one upload: the digits read, or the message for a failure. */
    static final class Result {
        final String digits;
        final String error;

        Result(String digits, String error) {
            this.digits = digits;
            this.error = error;
        }
    }

    Result recognize(String contentType, byte[] body) {
        String boundary = boundaryOf(contentType);
        if (boundary == null) {
            return new Result(null, "请以 multipart/form-data 上传图片");
        }
        byte[] image = part(body, boundary, "file");
        if (image == null || image.length == 0) {
            return new Result(null, "未收到图片");
        }
        File in = null;
        File errors = null;
        try {
            in = File.createTempFile("meter", ".img");
            errors = File.createTempFile("meter", ".log");
            OutputStream out = new FileOutputStream(in);
            try {
                out.write(image);
            } finally {
                out.close();
            }
            Process p = new ProcessBuilder("tesseract", in.getAbsolutePath(), "stdout", "--psm", "7",
                    "-c", "tessedit_char_whitelist=0123456789").redirectError(errors).start();
            p.getOutputStream().close();
            String text = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroy();
                return new Result(null, "识别超时，请手动输入表数");
            }
            if (p.exitValue() != 0) {
                return new Result(null, "图片无法识别，请手动输入表数");
            }
            String digits = text.replaceAll("[^0-9]", "");
            if (digits.isEmpty()) {
                return new Result(null, "未识别到表数，请重新拍照或手动输入");
            }
            return new Result(digits, null);
        } catch (Exception e) {
            return new Result(null, "识别服务不可用：" + e.getMessage());
        } finally {
            if (in != null) {
                in.delete();
            }
            if (errors != null) {
                errors.delete();
            }
        }
    }

    private static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String b = piece.substring(9).trim();
                if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return null;
    }

    /** The content of the part whose Content-Disposition names the field, or null. */
    private static byte[] part(byte[] body, String boundary, String field) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                return null;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) {
                return null;
            }
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
            if (next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:") && lower.contains("name=\"" + field + "\"")) {
                    byte[] content = new byte[next - (headersEnd + 4)];
                    System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                    return content;
                }
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
