/*
 * Pins down BBCodeParse.bbcode2Html's output rules through input and output pairs. It shows which
 * tags become HTML and which stay as text, how plain text is escaped, and how links and images are
 * written.
 */
package soldelia.forum.bbcode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BBCodeParseTest {

    @Test
    public void styleTagsBecomeHtmlInMatchedPairsOnly() {
        // [s] is written as <strike>, while b, i and u keep their letter.
        assertEquals("<b>bold</b> <i>it</i> <u>un</u> <strike>gone</strike>",
                BBCodeParse.bbcode2Html("[b]bold[/b] [i]it[/i] [u]un[/u] [s]gone[/s]"));
        // Nested pairs, case-insensitive names.
        assertEquals("<b><i>x</i></b>", BBCodeParse.bbcode2Html("[B][i]x[/I][/b]"));
        // A repeated tag nests: each closing tag pairs with the nearest open one of its name, so
        // the inner [b]b[/b] becomes its own <b> inside the outer one.
        assertEquals("<b>a<b>b</b>c</b>", BBCodeParse.bbcode2Html("[b]a[b]b[/b]c[/b]"));
        // A tag without its partner is text.
        assertEquals("[b]open only", BBCodeParse.bbcode2Html("[b]open only"));
        // Only matching names pair: [h2] closed by [/h3] stays as written, while the earlier h2
        // pair still converts.
        assertEquals("<h2>T</h2> [h2]x[/h3]", BBCodeParse.bbcode2Html("[h2]T[/h2] [h2]x[/h3]"));
        // The colour value is copied into a quoted color attribute of a font element.
        assertEquals("<font color=\"#FF0000\">red</font>", BBCodeParse.bbcode2Html("[color=#FF0000]red[/color]"));
        assertEquals("<quote>q</quote>", BBCodeParse.bbcode2Html("[quote]q[/quote]"));
    }

    @Test
    public void textIsEscapedAndLineBreaksKept() {
        // The characters <, > and & in text become entities, and a newline becomes <br>.
        assertEquals("a&lt;b&gt; &amp; c<br>next", BBCodeParse.bbcode2Html("a<b> & c\nnext"));
        // A pair spans lines (a quoted paragraph, a coloured block).
        assertEquals("<quote>one<br><font color=\"red\">two<br>three</font></quote>",
                BBCodeParse.bbcode2Html("[quote]one\n[color=red]two\nthree[/color][/quote]"));
        // A null input gives an empty string.
        assertEquals("", BBCodeParse.bbcode2Html(null));
    }

    @Test
    public void spanPassTagsStayForLater() {
        String s = "[attachimg]12[/attachimg] [local]3[/local] [taguid=5]amy[/taguid] [video=t.jpg]v.mp4[/video]";
        // These four tags pass through unchanged, attributes included.
        assertEquals(s, BBCodeParse.bbcode2Html(s));
    }

    @Test
    public void linksAndImages() {
        // The same escaped URL is both href and link text, with & written as &amp; in each.
        assertEquals("<a href=\"http://a.com/?x=1&amp;y=2\">http://a.com/?x=1&amp;y=2</a>",
                BBCodeParse.bbcode2Html("[url]http://a.com/?x=1&y=2[/url]"));
        assertEquals("<a href=\"http://a.com\">site</a>", BBCodeParse.bbcode2Html("[url=http://a.com]site[/url]"));
        // Quotes around the url= value are dropped.
        assertEquals("<a href=\"http://a.com\">site</a>", BBCodeParse.bbcode2Html("[url=\"http://a.com\"]site[/url]"));
        assertEquals("<url_img src=\"http://i/p.png\"></url_img>", BBCodeParse.bbcode2Html("[img]http://i/p.png[/img]"));
        // [img=100,50] adds width 100 and height 50 to the url_img element.
        assertEquals("<url_img src=\"http://i/p.png\" width=\"100\" height=\"50\"></url_img>",
                BBCodeParse.bbcode2Html("[img=100,50]http://i/p.png[/img]"));
        // A link around an image is the image's redirect, as BBCodeUtil writes it back.
        assertEquals("<url_img src=\"http://i/p.png\" width=\"100\" height=\"50\" redirect=\"http://go\"></url_img>",
                BBCodeParse.bbcode2Html("[url=http://go][img=100,50]http://i/p.png[/img][/url]"));
        // A quote in a link cannot end the attribute.
        assertEquals("<a href=\"http://a.com/&quot;x\">t</a>", BBCodeParse.bbcode2Html("[url=http://a.com/\"x]t[/url]"));
    }
}
