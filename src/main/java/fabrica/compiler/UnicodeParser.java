/*
 * Builds a character list for the Latin and Cyrillic scripts from a Unicode repertoire XML file.
 * Each group element whose sc attribute is Latn or Cyrl contributes the characters named by its
 * children's hex cp attributes. The results are written to the output file as UTF-8: one "#script"
 * line, then that script's characters.
 */
package fabrica.compiler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UnicodeParser extends Parser
{
	private File outputFile;
	
	public UnicodeParser(Compiler c, File outputFile)
	{
		super( c );
		this.outputFile = outputFile;
	}

	@Override
	public void visit(File file) throws Exception
	{
		HashSet<String> available = new HashSet<String>();
		available.add( "Latn" );
		available.add( "Cyrl" );
		
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		builderFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		DocumentBuilder bld = builderFactory.newDocumentBuilder();
		Document doc = bld.parse( file );
		
		Element root = doc.getDocumentElement();
		
		Element repertoireEl = el(root, "repertoire");
		
		NodeList nl = repertoireEl.getElementsByTagName( "group" );
		// LinkedHashMap keeps scripts in the order their first group appears, and later groups
		// with the same sc append to the same builder.
		LinkedHashMap<String,StringBuilder> groups = new LinkedHashMap<String,StringBuilder>(); 
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n = nl.item( i );
			if (n instanceof Element)
			{
				Element groupEl = (Element) n;
				String groupId = getStringAttribute( groupEl, "sc", null );
				if(groupId == null)
					continue;
				if(!available.contains( groupId ))
					continue;
				StringBuilder sb = groups.get( groupId );
				if(sb == null)
				{
					sb = new StringBuilder();
					groups.put( groupId, sb );
				}
				
				for (int j = 0; j < groupEl.getChildNodes().getLength(); j++)
				{
					Node n2 = groupEl.getChildNodes().item( j );
					if(n2 instanceof Element)
					{
						Element el = (Element) n2;
						String code = getStringAttribute( el, "cp", null );
						if(code == null)
							continue;
						try
						{
							// The cp text is read as hexadecimal, e.g. "0041" gives 65 and the
							// letter A; code points above FFFF become a surrogate pair of two
							// chars, and text that is not hex is skipped.
							int codePoint = Integer.parseInt( code, 16 );
							char[] cs = Character.toChars( codePoint );
							sb.append( cs );
						}
						catch (NumberFormatException e)
						{
							continue;
						}
					}
				}
				sb.append("\n");
			}
		}
		
		OutputStreamWriter w = new OutputStreamWriter( new FileOutputStream( outputFile ), "utf-8" );
		for(Map.Entry<String,StringBuilder> x : groups.entrySet())
		{
			// strip control and separator characters
			String s = x.getValue().toString().replaceAll( "[\\p{C}\\p{Z}]", "" );
			// The strip above also removes the newline added after each group, so Latn groups "AB"
			// and "C" end up on one line as ABC; a script left empty gets no section at all.
			if(s.length() == 0)
				continue;
			
			w.write( "#" );
			w.write( x.getKey() );
			w.write( "\n" );
			w.write( s );
			w.write( "\n" );
		}
		w.close();
	}
	
	/**
	 * Arguments: the source Unicode.xml and the destination file; without them, the fixed paths.
	 */
	public static void main(String[] args) throws Exception
	{
		String source = args.length > 0 ? args[0] : "D:\\Work\\git\\project\\Source\\Unicode.xml";
		String destination = args.length > 1 ? args[1] : "D:\\Work\\git\\project\\Client\\Fonts\\Characters.txt";
		UnicodeParser x = new UnicodeParser( new Compiler(), new File( destination ));
		x.visit( new File( source ) );
	}
}
