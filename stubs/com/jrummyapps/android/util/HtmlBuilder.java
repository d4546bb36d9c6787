// Stand-in for jrummyapps' HtmlBuilder: builds HTML text (for Html.fromHtml) from chained calls.
package com.jrummyapps.android.util;

public class HtmlBuilder {

    private final StringBuilder html = new StringBuilder();

    /** Opens a <font> tag; Font.close() writes it and returns to this builder. */
    public Font font() {
        return new Font(this);
    }

    /** Appends raw HTML text. */
    public HtmlBuilder append(String text) {
        html.append(text);
        return this;
    }

    /** Appends a line break. */
    public HtmlBuilder br() {
        html.append("<br>");
        return this;
    }


    @Override
    public String toString() {
        return html.toString();
    }

    public static class Font {
        private final HtmlBuilder builder;
        private Integer color;
        private final StringBuilder text = new StringBuilder();

        Font(HtmlBuilder builder) {
            this.builder = builder;
        }

        /** Text colour as an ARGB int; the alpha part is dropped, e.g. Color.WHITE gives #FFFFFF. */
        public Font color(int color) {
            this.color = color;
            return this;
        }

        public Font text(String text) {
            this.text.append(text);
            return this;
        }

        public HtmlBuilder close() {
            builder.html.append("<font");
            if (color != null) {
                builder.html.append(" color=\"").append(String.format("#%06X", 0xFFFFFF & color)).append('"');
            }
            builder.html.append('>').append(text).append("</font>");
            return builder;
        }
    }
}
