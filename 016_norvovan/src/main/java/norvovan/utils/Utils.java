/*
 * Static XML helpers that create and parse DOM documents, serialize them to a string or a file,
 * base64-encode the serialized form, and embed an SVG document in an HTML object tag as a data
 * URI, plus a millisecond timestamp formatter. The factories are configured once in the static
 * block. One DocumentBuilder and one Transformer are created lazily on first use and reused by
 * later calls, except parseDocument, which builds a new parser each time.
 */
package norvovan.utils;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class Utils {

    private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    private static DocumentBuilder documentBuilder = null;
    private static TransformerFactory transformerFactory = TransformerFactory.newInstance();
    private static Transformer transformer = null;

    // keep parsed files from pulling in external entities
    static {
        try {
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (ParserConfigurationException e) {
            // parser does not support these features; keep its defaults
        }
        // These sit outside the try, so they run even if a feature is unsupported; a throwing
        // setFeature skips only the features listed after it.
        documentBuilderFactory.setXIncludeAware(false);
        documentBuilderFactory.setExpandEntityReferences(false);
    }


    public static Document createDocument() throws Exception {
        return getDocumentBuilder().newDocument();
    }

    public static Document parseDocument(File file) throws Exception {
        // Unlike createDocument, this builds a fresh DocumentBuilder from the configured factory
        // on each call instead of using the cached one.
        return documentBuilderFactory.newDocumentBuilder().parse(file);
    }

    public static String document2String(Document document) throws Exception {

        Source source = new DOMSource(document);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Result result = new StreamResult(byteArrayOutputStream);
        // newTransformer() with no stylesheet is an identity transform, copying the DOM to the
        // output unchanged.
        getTransformer().transform(source, result);
        // The bytes are decoded as UTF-8, the transformer's default output encoding.
        return byteArrayOutputStream.toString(StandardCharsets.UTF_8.name());
    }

    public static void document2File(Document document, File file) throws Exception {

        Source source = new DOMSource(document);
        Result result = new StreamResult(file);
        getTransformer().transform(source, result);
    }

    public static String base64Encode(Document document) throws Exception {
        ByteArrayOutputStream base64Data = new ByteArrayOutputStream();
        // The MIME encoder splits output into lines of at most 76 characters separated by CRLF.
        OutputStream base64Encoder = Base64.getMimeEncoder().wrap(base64Data);
        // The string is encoded as UTF-8 before base64 encoding.
        base64Encoder.write(document2String(document).getBytes(StandardCharsets.UTF_8));
        // Closing the wrapper writes the final partial group and its padding; reading base64Data
        // before this would lose the tail.
        base64Encoder.close();
        return base64Data.toString();
    }

    public static String svg2html(Document document) throws Exception {
        return String.format("<object type=\"image/svg+xml\" data=\"data:image/svg+xml;base64,%s\"></object>", base64Encode(document));
    }

    private static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        if (documentBuilder == null)
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        return documentBuilder;
    }

    private static Transformer getTransformer() throws TransformerConfigurationException {
        if (transformer == null)
            transformer = transformerFactory.newTransformer();
        return transformer;
    }

    public static String formatTimestamp(Long timestamp) {
        // Treats the value as milliseconds and prints seconds with three-digit milliseconds, e.g.
        // 12345 gives "12.345" and 5 gives "0.005"; a null argument throws on unboxing.
        return String.format("%d.%03d", timestamp / 1000, timestamp % 1000);
    }
}
