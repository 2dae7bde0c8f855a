/*
 * Reads an XML file of Terrain elements and builds a TerrainDna for each, filling fields from
 * attributes and child elements through helpers inherited from Parser, with a default for any
 * value that is absent. Each result is stored in the inherited terrainMap under its upper-cased
 * Color string. A local map keyed by the byte Id catches two terrains that share an Id. Any
 * failure while building a terrain is rethrown as a CompilerException that names the terrain and
 * carries its element.
 */
package fabrica.compiler;

import fabrica.api.type.CombatType;
import fabrica.api.type.Surface;
import fabrica.api.world.DnaSpawn;
import fabrica.api.world.TerrainDna;
import fabrica.utils.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TerrainDnaParser extends Parser
{
	public TerrainDnaParser(Compiler c)
	{
		super( c );
	}

	@Override
	public void visit(File file) throws Exception
	{
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// Both entity features are switched off so entity declarations in the file cannot pull in
		// external content during the parse.
		builderFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		builderFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		DocumentBuilder bld = builderFactory.newDocumentBuilder();
		Document doc = bld.parse( file );
		
		Element el = doc.getDocumentElement();
		
		Map<Byte,TerrainDna> terrainIdMap = new HashMap<Byte,TerrainDna>();
		NodeList nl = el.getElementsByTagName( "Terrain" );
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n = nl.item( i );
			if (n instanceof Element)
			{
				Element terrainEl = (Element) n;
				
				String name = terrainEl.getAttribute( "Name" );
				
				try
				{
					// Upper-casing makes the key ignore case, so "a0c0ff" and "A0C0FF" land on the
					// same terrainMap entry.
					String hexId = terrainEl.getAttribute( "Color" ).toUpperCase();
	
					String surfaceStr = getString( terrainEl, "Surface", "Grass" );
					
					TerrainDna dna = new TerrainDna();
					// Every terrain that omits Id gets 0, so two such terrains trigger the ID
					// conflict below.
					dna.id = getByte( terrainEl, "Id", (byte)0 );
					dna.surface = (short)Surface.parseSurface( surfaceStr );
					dna.density = getByte( terrainEl, "Density", (byte)0 );
					dna.height = getFloat( terrainEl, "Height", 0f );
					dna.texture = getFloat( terrainEl, "Texture", 0f );
					dna.respawner = getBoolean( terrainEl, "Respawner", false );
					dna.modifiable = getBoolean( terrainEl, "Modifiable", true );
					dna.culled = getBoolean( terrainEl, "Culled", false );
					dna.combatMode = CombatType.parse( getString( terrainEl, "CombatMode", "Default" ) );
					dna.spawnWave = getBoolean( terrainEl, "SpawnWave", false );
					
					dna.generate = getDnaSpawn( terrainEl, "Generate" );
					
					NodeList nl2 = terrainEl.getElementsByTagName( "Spawn" );
					dna.spawn = new DnaSpawn[nl2.getLength()];
					for (int j = 0; j < nl2.getLength(); j++)
					{
						Element el2 = (Element) nl2.item( j );
						dna.spawn[j] = new DnaSpawn();
						dna.spawn[j].abundance = getByteAttribute( el2, "Abundance", (byte)10 );
						dna.spawn[j].dnas = getDnaIds( el2 );
					}
						
					// The entry is stored before the Id check, so on a conflict it is already in
					// terrainMap when the exception leaves.
					terrainMap.put( hexId, dna );
					
					if(terrainIdMap.containsKey( dna.id ))
					{
						Log.v( "Mapped terrain " + hexId + " (" + dna.id + ") as " + name + " surface = " + surfaceStr + " (" + dna.surface + ")" );
						// This exception is caught by the Throwable handler below and replaced by
						// one prefixed with the terrain name.
						throw new CompilerException("ID conflict!",terrainEl);
					} 
					terrainIdMap.put( dna.id, dna );
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
					throw new CompilerException("Terrain '" + name + "' has a problem: " + e.getMessage(), terrainEl);
				}
				catch (Throwable e)
				{
					throw new CompilerException("Terrain '" + name + "' has a problem: " + e.getMessage(), terrainEl);
				}
			}
		}
	}
	
	/**
	 * Always returns a DnaSpawn; when the tagged child is missing its fields keep their initial
	 * values, otherwise Abundance defaults to 10.
	 */
	private DnaSpawn getDnaSpawn(Element parent, String tag) throws CompilerException
	{
		DnaSpawn n = new DnaSpawn();
		
		Element el = el( parent, tag );
		if(el != null)
		{
			n.abundance = getByteAttribute( el, "Abundance", (byte)10 );
			n.dnas = getDnaIds( el );
		}
		
		return n; 
	}
}
