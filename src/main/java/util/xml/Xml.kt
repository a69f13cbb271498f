package util.xml

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource
import org.xml.sax.SAXException

/**
 * An element of a parsed XML document, read by tag name (prefixes included, as in "vmap:AdBreak").
 * Xml(text) parses the text and stands for its root element; a text that is not well formed throws
 * IllegalArgumentException, the error the VMAP and TTML parsers take as malformed input.
 */
class Xml private constructor(private val element: Element) {

    constructor(text: String) : this(parse(text))

    /** The element's tag name. */
    val name: String
        get() = element.tagName

    /** All text inside the element, CDATA included. */
    val text: String
        get() = element.textContent ?: ""

    /** The attribute's value, or null when the element has no such attribute. */
    fun attribute(tag: String): String? =
        if (element.hasAttribute(tag)) element.getAttribute(tag) else null

    /** The first direct child element with this tag name. */
    fun child(tag: String): Xml? = children(tag).firstOrNull()

    /** The direct child elements with this tag name, in document order. */
    fun children(tag: String): List<Xml> {
        val result = ArrayList<Xml>()
        val nodes = element.childNodes
        for (i in 0 until nodes.length) {
            val node = nodes.item(i)
            if (node.nodeType == Node.ELEMENT_NODE && (node as Element).tagName == tag) {
                result.add(Xml(node))
            }
        }
        return result
    }

    /** The text of the first direct child element with this tag name. */
    fun childText(tag: String): String? = child(tag)?.text

    override fun toString(): String = text

    private companion object {
        fun parse(text: String): Element {
            val factory = DocumentBuilderFactory.newInstance()
            factory.isNamespaceAware = false
            val builder = factory.newDocumentBuilder()
            // Parse failures are thrown, not printed.
            builder.setErrorHandler(null)
            // External entities and DTDs read as empty: nothing outside the text is fetched.
            builder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
            return try {
                builder.parse(InputSource(StringReader(text))).documentElement
            } catch (e: SAXException) {
                throw IllegalArgumentException(e.message, e)
            }
        }
    }
}

fun String.toXml(): Xml = Xml(this)
