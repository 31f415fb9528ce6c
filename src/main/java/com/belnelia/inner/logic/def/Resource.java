package com.belnelia.inner.logic.def;

/**
 * The content of a banner or floating ad: its kind, the content itself (an address, a file path
 * or inline HTML) and, for native kinds, its title, description and image.
 */
public class Resource {

    public enum Type {
        text, image, imageAndText, h5
    }

    /** Title, description and image (a file path once downloaded) of a native ad. */
    public static class NativeObj {
        public String title;
        public String desprition;
        public String imageUrl;

        public NativeObj(String title, String desc, String imageUrl) {
            this.title = title;
            this.desprition = desc;
            this.imageUrl = imageUrl;
        }
    }

    public Type type;
    public String content;
    /** True when content is a path (or an address of a file) rather than inline HTML. */
    public boolean isFilepath;
    public NativeObj nativeObj;

    public void setType(Type type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsFilepath(boolean isFilepath) {
        this.isFilepath = isFilepath;
    }

    /** The HTML of a text banner: the title and description as one link to the landing page. */
    public static String buildBannerAd(String title, String desc, String landing) {
        StringBuilder html = new StringBuilder(256);
        html.append("<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>")
                .append("<body style=\"margin:0\"><a style=\"text-decoration:none\" href=\"")
                .append(escape(landing)).append("\"><b>").append(escape(title)).append("</b> ")
                .append(escape(desc)).append("</a></body></html>");
        return html.toString();
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
