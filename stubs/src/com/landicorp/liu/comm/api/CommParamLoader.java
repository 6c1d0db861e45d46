/* Stand-in for the card-reader maker's comm library (com.landicorp.liu.comm.api), which cannot be had:
 * loads a link parameter file, from the file system or from the class path. The file is XML:
 *   <CommParams type="audio"><param name="...">value</param>...</CommParams>
 * and only the kind the loader was made for ("audio" gives an AudioCommParam) is accepted. */
package com.landicorp.liu.comm.api;

import android.util.Log;

import com.landicorp.robert.comm.setting.AudioCommParam;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class CommParamLoader<T> {
    private static final String TAG = "CommParamLoader";
    private final String kind;

    public CommParamLoader(String kind) {
        this.kind = kind;
    }

    /** Null when the file is missing or not a parameter file of this kind. */
    public T LoadFromFileSystem(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "load " + path + ": " + e);
            return null;
        }
    }

    /** Null when the class path holds no such resource or it is not a parameter file of this kind. */
    public T LoadFromResource(String resource) {
        InputStream in = CommParamLoader.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            return null;
        }
        try {
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "load " + resource + ": " + e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private T parse(InputStream in) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        Element root = doc.getDocumentElement();
        if (!"CommParams".equals(root.getTagName()) || !kind.equals(root.getAttribute("type"))) {
            return null;
        }
        if (!"audio".equals(kind)) {
            return null;
        }
        AudioCommParam param = new AudioCommParam();
        NodeList list = root.getElementsByTagName("param");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            param.set(e.getAttribute("name"), e.getTextContent().trim());
        }
        return (T) param;
    }
}
