/*
 * Turns each bitmap it visits into a pair of binary map files, one under the server destination
 * and one under the client directory. The decorators XML beside the bitmap supplies the tile set
 * and a list of placed entities, and those entities are split by layer between the two outputs.
 * Both files then get the same header, every terrain DNA from the shared terrainMap, and one DNA
 * id per pixel. Only the trailing entity block differs between them. terrainMap must already be
 * filled before a bitmap is visited, because every pixel color is looked up in it.
 */
package fabrica.compiler;

import fabrica.api.world.TerrainDna;
import fabrica.api.world.TerrainEntity;
import fabrica.network.io.DataMessageOutputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.StringUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Compiles a bmp bitmap and its decorators xml into server and client map files.
 * Each pixel of the bitmap is replaced by the terrain DNA matching its BGR color.
 */
public class MapParser extends Parser {

    /**
     * Root for the server copy, written inside its Maps subfolder; clientDir plays the same role
     * for the client copy.
     */
    private File destDir;
    private File clientDir;

    public MapParser(Compiler compiler, File destDir, File clientDir) {
        super(compiler);
        this.destDir = destDir;
        this.clientDir = clientDir;
    }

    @Override
    public void visit(File file) throws Exception {
        // The suffix test is case-sensitive, so a name ending in BMP is skipped. The XML files in
        // the same folder are read only through their bitmap.
        if ( file.getName().endsWith("bmp") ) compileMap(file);
    }

    /**
     * The sibling XML is read fully before any output is opened, so an XML error stops the compile
     * before either .dat file is created.
     */
    private void compileMap(File file) throws Exception {
        final ArrayList<TerrainEntity> terrainEntities = new ArrayList<TerrainEntity>();
        final ArrayList<TerrainEntity> terrainDecorators = new ArrayList<TerrainEntity>();
        // Every .bmp occurrence in the absolute path becomes .xml, so forest.bmp pairs with
        // forest.xml in the same folder.
        final File decoratorsFile = new File(file.getAbsolutePath().replace(".bmp", ".xml"));
        DocumentBuilderFactory builderFactory  = DocumentBuilderFactory.newInstance();
        // External general and parameter entities and external DTD loading are switched off, so
        // nothing outside the decorators file is fetched during parsing.
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        builderFactory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
        Document document = documentBuilder.parse(decoratorsFile);
        Element worldEl = el(document.getDocumentElement(), "World");
        // TileSet text under World defaults to 1 when absent or empty, and must fit in a signed
        // byte.
        byte tileSet = getByte(worldEl, "TileSet", 1);
        Element el = el(document.getDocumentElement(), "Decorators");
        // Text and comment nodes between decorators are also counted here; the loop skips them
        // below.
        final int length = el.getChildNodes().getLength();
        for (int i = 0; i < length; i++) {
            final Node item = el.getChildNodes().item(i);
            if ( item instanceof Element == false ) continue;
            final Element child = (Element) item;
            // Each element child becomes one entity whose mesh is the element's tag name. Position
            // and rotation default to 0, scale and size to 1, layer to 0 and collider to false.
            final TerrainEntity entity = new TerrainEntity();
            entity.x = getFloatAttribute(child, "x", 0);
            entity.y = getFloatAttribute(child, "y", 0);
            entity.z = getFloatAttribute(child, "z", 0);
            entity.rx = getFloatAttribute(child, "rx", 0);
            entity.ry = getFloatAttribute(child, "ry", 0);
            entity.rz = getFloatAttribute(child, "rz", 0);
            entity.rw = getFloatAttribute(child, "rw", 0);
            entity.sx = getFloatAttribute(child, "sx", 1);
            entity.sy = getFloatAttribute(child, "sy", 1);
            entity.sz = getFloatAttribute(child, "sz", 1);
            entity.w = getFloatAttribute(child, "w", 1);
            entity.h = getFloatAttribute(child, "h", 1);
            entity.d = getFloatAttribute(child, "d", 1);
            entity.mesh = child.getNodeName();
            entity.layer = getByteAttribute(child, "layer", 0);
            entity.collider = getBooleanAttribute(child, "collider", false);
            if ( entity.layer == 19 ) // layer 19 entities go to the server file, the rest to the client
                terrainEntities.add(entity);
            else
                terrainDecorators.add(entity);
        }
        // Both outputs use the bitmap's name with .dat under Maps in their own root.
        // FileOutputStream cannot create missing folders, so each Maps folder must already exist.
        final File serverFile = new File(destDir, "Maps/" + file.getName().replace(".bmp", ".dat"));
        final File clientFile = new File(clientDir, "Maps/" + file.getName().replace(".bmp", ".dat"));
        MessageOutputStream outServer = null;
        MessageOutputStream outClient = null;
        try {
            outServer = new DataMessageOutputStream(new FileOutputStream(serverFile));
            outClient = new DataMessageOutputStream(new FileOutputStream(clientFile));
            outServer.writeShort((short)41); // file header
            outClient.writeShort((short)41);
            outServer.writeByte(tileSet); // tileset
            outClient.writeByte(tileSet);
            // The count comes before the DNA records, which the loop writes in the same order over
            // terrainMap.values() into both streams.
            outServer.writeByte(terrainMap.values().size());
            outClient.writeByte(terrainMap.values().size());
            for (TerrainDna dna : terrainMap.values()) {
                dna.write(outServer); // write terrain DNA
                dna.write(outClient);
            }
            // write dna id's for the terrain based on a image
            BufferedImage bi = ImageIO.read(file);
            // Only the width is read, and the grid is walked as size by size, so the bitmap is
            // expected to be square. A 256-wide bitmap yields 256 x 256 = 65536 id bytes per file.
            final int size = bi.getWidth();
            outServer.writeShort(size);
            outClient.writeShort(size);
            // The outer loop is x, so ids are stored column by column: every y of x=0, then every
            // y of x=1, and so on.
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    int id = bi.getRGB(x, y);
                    // The pixel color becomes a BGR hex key that must match a terrainMap key. An
                    // unmatched color aborts the compile with its coordinates, the key and the raw
                    // RGB value.
                    final String hexId = StringUtils.toHexBGR(id);
                    final TerrainDna dna = terrainMap.get(hexId);
                    if (dna == null) throw new Exception("Invalid terrain DNA in bitmap " + x + ":" + y + " " + hexId + " ("+id+")");
                    outServer.writeByte(dna.id);
                    outClient.writeByte(dna.id);
                }
            }
            outServer.flush();
            outClient.flush();
            // The server tail holds the entity count and then each layer 19 entity.
            outServer.writeInt(terrainEntities.size());
            for (TerrainEntity terrainEntity : terrainEntities) terrainEntity.write(outServer);
            outServer.flush();
            System.out.println("Server terrain compiled "+serverFile.getCanonicalPath()+". Terrain size=" +size + " with "+terrainEntities.size()+" entities");
            // The client tail holds the count and then every entity on another layer.
            outClient.writeInt(terrainDecorators.size());
            for (TerrainEntity terrainEntity : terrainDecorators) terrainEntity.write(outClient);
            outClient.flush();
            System.out.println("Client terrain compiled "+clientFile.getCanonicalPath()+". Terrain size=" +size + " with "+terrainDecorators.size()+" decorators");
        } finally {
            // Both streams are closed even when a pixel lookup throws, so a failed compile can
            // leave partly written .dat files behind.
            if (outServer != null) outServer.close();
            if (outClient != null) outClient.close();
        }
    }

}
