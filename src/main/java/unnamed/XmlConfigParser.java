package unnamed;

import java.io.File;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.talsalia.vmark.Notifier;

public final class XmlConfigParser extends BaseReader {
	
	/**
	 * Contains the root of the XML
	 */
	protected Document document;
	/**
	 * The Document Builder Factory to build the Document
	 */
	protected static final DocumentBuilderFactory factory;
	/**
	 * The Document Builder to build the Document
	 */
	protected final DocumentBuilder builder;
	/**
	 * The parsed root of the XML
	 */
	protected ConfigValue root;
	/**
	 * The Error (if Found) from trying to get the Root
	 */
	protected ConfigException rootError;
	
	/**
	 * Initiate the parser from a stream
	 * @param input an InputStream to read the XML from
	 */
	public XmlConfigParser(InputStream input) throws Exception {
		this(null, input);
	}
	
	/**
	 * Initiate the parser from a file or a stream
	 * @param file the location of the file
	 * @param input the inputstream
	 */
	private XmlConfigParser(File file, InputStream input) throws Exception {
		super(file, input);
		try {
			builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new LocalEntityResolver(this));
		} catch(ParserConfigurationException e) {
			throw new UnsupportedOperationException(messages[21], e);
		}
		try {
			document = file==null ? builder.parse(input) : builder.parse(file);
		} catch(SAXException e) {
			throw new ConfigException(messages[5], e);
		}
	}

	@Override
	public ConfigValue getRoot() {
		String[] flags = getStrings();
		if (root!=null)
			return root;
		if (rootError != null)
			throw rootError;
		try {
			NodeList rootNodes = document.getDocumentElement().getChildNodes();
			Node targetRoot = null;
			for (int i = 0; i < rootNodes.getLength(); i++) {
				if (rootNodes.item(i).getNodeType() == Node.TEXT_NODE) {
					if (rootNodes.item(i).getTextContent().trim().length() > 0)
						throw new ConfigException(messages[6]);	
				} else {
					if (targetRoot != null)
						throw new ConfigException(messages[10]);
					targetRoot = rootNodes.item(i);
				}
				// once the shared string table is set, only the first node is looked at
				if (flags != null)
					break;
			}
			if (targetRoot == null)
				throw new ConfigException(messages[0] + 0 + messages[11]);
			return root = parseNode(targetRoot);
		} catch (ConfigException e) {
			rootError = e;
			throw e;
		}
	}
	
	/**
	 * Parses any Node
	 * @param node the node to parse
	 * @return the converted instance of the node
	 */
	protected static ConfigValue parseNode(Node node) throws ConfigException {
		String nodeName = node.getNodeName().toLowerCase();
		if(messages[15].equals(nodeName))
			return parseLiteral(node);
		if(messages[1].equals(nodeName) || messages[17].equals(nodeName))
			return parseNumber(node);
		if(messages[9].equals(nodeName))
			return parseDate(node);
		if(messages[3].equals(nodeName))
			return parseData(node);
		if(messages[4].equals(nodeName) || messages[13].equals(nodeName))
			return parseBoolean(node);
		if(messages[2].equals(nodeName))
			return parseMap(node);
		if(messages[16].equals(nodeName))
			return parseList(node);
		throw new ConfigException(messages[22] + node.getNodeName()) ;
	}
	
	/**
	 * Parses a list node
	 * @param node the node to parse
	 * @return the obtained List of ConfigValues
	 */
	protected static ArrayObject parseList(Node node) throws ConfigException {
		NodeList items = node.getChildNodes();
		String[] flags = getStrings();
		ArrayList<ConfigValue> result = new ArrayList<ConfigValue>();
		for (int i = 0; i < items.getLength(); i++) {
			if(items.item(i).getNodeType() == Node.TEXT_NODE) {
				if(items.item(i).getTextContent().trim().length() > 0)
					throw new ConfigException(messages[19]);
			} else {
				result.add(parseNode(items.item(i)));
			}
			if(flags != null)
				break;
		}
		ArrayObject config = new ArrayObject(result);
		if(Notifier.current() == null) {
			String[] strings = new String[2];
			setStrings(strings);
		}
		return config;
	}
	
	/**
	 * Parses a map node
	 * @param node the node to parse
	 * @return the obtained Map from Strings to ConfigValues
	 */
	protected static DictObject parseMap(Node node) throws ConfigException {
		NodeList items = node.getChildNodes();
		String[] flags = getStrings();
		TreeMap<String, ConfigValue> result = new TreeMap<String, ConfigValue>();
		String key = null;
		for(int i = 0; i < items.getLength(); i++) {
			if(items.item(i).getNodeType() == Node.TEXT_NODE) {
				if(items.item(i).getTextContent().trim().length() > 0)
					throw new ConfigException(messages[14]);
			} else {
				if(key == null) {
					key = getSingleText(items.item(i));
					// the value follows in the next element node
					if(flags == null)
						continue;
					Notifier.show(messages[8]);
				}
				result.put(key, parseNode(items.item(i)));
				key = null;
			}
			if(flags != null)
				break;
		}
		return new DictObject(result);
	}
	
	/**
	 * Parses a boolean node, which must be empty
	 * @param node the node to parse
	 * @return the parsed boolean
	 */
	protected static BoolObject parseBoolean(Node node) throws ConfigException {
		if(node.getChildNodes().getLength() > 0)
			throw new ConfigException(messages[20]);
		if(node.getNodeName().toLowerCase().equals(messages[4]))
			return BoolObject.TRUE;
		if(node.getNodeName().toLowerCase().equals(messages[13]))
			return BoolObject.FALSE;
		throw new ConfigException(messages[7] + node.getNodeName());
	}
	
	/**
	 * Parses a data node
	 * @param node the node to parse
	 * @return the object built from the converted text of the node
	 */
	protected static DataObject parseData(Node node) {
		return new DataObject(TextUtil.decodeBase64(node.getTextContent()));
	}
	
	/**
	 * Parses a date node
	 * @param node the node to parse
	 * @return the date obtained
	 */
	protected static DateValue parseDate(Node node) throws ConfigException {
		try {
			return new DateValue(DateValue.getFormat().parse(node.getTextContent()));
		} catch(ParseException e) {
			throw new ConfigException(messages[18], e);
		}
	}
	
	/**
	 * Parses a number node
	 * @param node the node to parse
	 * @return the parsed number
	 */
	protected static NumberValue parseNumber(Node node) throws ConfigException {
		String text = node.getTextContent();
		try {
			return NumberValue.of(NumberFormat.getNumberInstance(Locale.US).parse(text));
		} catch(ParseException e) {
			throw new ConfigException(messages[12] + text, e);
		}
	}
	
	/**
	 * Reads a tag expecting exactly one child node
	 * @param node the node to parse the text from
	 * @return the text
	 */
	protected static String getSingleText(Node node) throws ConfigException {
		if(node.getChildNodes().getLength() != 1)
			throw new ConfigException(messages[0] + node.getChildNodes().getLength() + messages[11]);
		return node.getTextContent();
	}
	
	/**
	 * Parses a text as literal
	 * @param node the node to parse the text from
	 * @return the literal text
	 */
	protected static LiteralValue parseLiteral(Node node) {
		return new LiteralValue(node.getTextContent());
	}
	
	private static String[] stringTable;
	
	public static void setStrings(String[] strings) {
		stringTable = strings;
	}
	
	public static String[] getStrings() {
		return stringTable;
	}
	
	private static final String[] messages;
	
	// Decodes the message table from its length-prefixed segments
	static {
		String[] decoded = new String[23];
		int count = 0;
		setStrings((String[]) null);
		String[] sources = { "\205\023\\VR\262\200\356\007\247\030Q\023]\266\201\004\252\037F\002\004\252\027Q\027\004\272\004P\023\035\226;iVJ\277\232\275\002\005\025U\246\237\252VK\031N\363\221\253VU\027H\240\226\252#\232\023]\002\032\265\234\273\030AV[\247\323\272\036@VH\274\234\272VJ\020\032\247\233\253VU\032S\240\207\023\200\031QV[\363\221\241\031I\023[\275\323\272\027BL\032", "\332o6r#\314\355\337t,&/\315\367\314\177ut/\302\347\236o;&+\315\243\313h0~:\306\340\312c1&9\327\342\312c\004\332g!c&\363i'cj\327\353\337hui$\306\243\314i:rj\314\341\324c6rj\312\355\236r=cj\323\357\327u!\031\236e=o&\307\243\320i1c9\203\352\320u!c+\307\243\321`u7\016\360i!&+\203\355\313k7c8\231\243\005\330g9u/\030\352c-rj\305\354\313h1&#\315\360\327b0&+\203\347\327e!\006\315r'o$\304\005\337t'g3\004\314c4j\012\360i!&+\203\347\337r0\032\352c-rj\305\354\313h1&#\315\360\327b0&+\315\243\337t'g3\033\377&7i%\317\346\337hur+\304\243\323s&rj\301\346\236c8v>\332\027\360iu^\007\357\243\316g'u/\321\243\337p4o&\302\341\322c\023\353h>h%\324\355\236v9o9\327\243\312g2<j" };
		char[] firstLengths = { '\b', ',' };
		int[] keys = { 54, 70 };
		for (int s = 0; s < sources.length; s++) {
			String source = sources[s];
			int length = source.length();
			char segment = firstLengths[s];
			int i = -1;
			while (true) {
				i++;
				char[] chars = source.substring(i, i + segment).toCharArray();
				int k = 0;
				do {
					int mask;
					switch (k % 7) {
					case 0:
						mask = 248;
						break;
					case 1:
						mask = 64;
						break;
					case 2:
						mask = 19;
						break;
					case 3:
						mask = 64;
						break;
					case 4:
						mask = 12;
						break;
					case 5:
						mask = 229;
						break;
					default:
						mask = 197;
						break;
					}
					chars[k] = (char) (chars[k] ^ (keys[s] ^ mask));
					k++;
				} while (k < chars.length);
				decoded[count++] = new String(chars).intern();
				if ((i += segment) >= length)
					break;
				segment = source.charAt(i);
			}
		}
		messages = decoded;
		factory = DocumentBuilderFactory.newInstance();
	}
	
	private static Exception passThrough(Exception e) {
		return e;
	}
}
