/*
 * Generates static HTML docs from a DNA data file: one page per entry plus an index.html with an
 * entity list grouped by category and a price table, all written under a docs directory. generate
 * loads the list, registers it in DnaMap, then writes the pages and index; the price table and
 * crafter links read from DnaMap, so that registration must come first.
 */
package fabrica.utils;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaList;
import fabrica.api.dna.DnaMap;
import fabrica.api.dna.Recipe;
import fabrica.api.type.CategoryType;
import fabrica.utils.dao.Dao;
import fabrica.utils.dao.FileDao;
import fabrica.utils.file.StandardFileWrapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;

public class DnaDocumentation {

	public void generate( String dnasFile ) throws Exception {
		Dao<DnaList> dao = new FileDao<DnaList>( new StandardFileWrapper( dnasFile ) );
		DnaList dnaList = new DnaList();
		dao.load( dnaList );
		DnaMap.init( dnaList );
		DnaToHtml dnaToHtml = new DnaToHtml();

		// Relative path, resolved against the working directory; existing files inside are
		// overwritten.
		File outDir = new File( "docs" );
		if ( !outDir.exists() ) outDir.mkdirs();

		StringBuilder indexHtml = new StringBuilder();
		indexHtml.append( "<html><head>" );
		indexHtml.append( "<title>Index</title>" );
		indexHtml.append( "<link rel='stylesheet' type='text/css' href='docs.css'/>" );
		indexHtml.append( "</head><body>" );

		indexHtml.append( "<div class='entitiesDiv'>" );
		indexHtml.append( "<h1>Entities</h1>" );
		generateEntities( dnaList, dnaToHtml, outDir, indexHtml );
		indexHtml.append( "</div>" );

		indexHtml.append( "<div class='pricesDiv'>" );
		indexHtml.append( "<h1>Prices</h1>" );
		generatePriceList( indexHtml );
		indexHtml.append( "</div>" );

		indexHtml.append( "</body></html>" );

		File file = new File( outDir, "index.html" );
		FileWriter fileWriter = new FileWriter( file, false );
		fileWriter.write( indexHtml.toString() );
		fileWriter.close();
	}

	private void generateEntities( DnaList dnaList, DnaToHtml dnaToHtml, File outDir,
			StringBuilder indexHtml ) throws IOException {
		indexHtml.append( "<ul>" );

		// Sorted by category label then name; two entries with the same category and name compare
		// equal, so the TreeSet keeps only the first and the second gets no page or link.
		TreeSet<Dna> treeSet = new TreeSet<Dna>( new Comparator<Dna>() {
			@Override
			public int compare( Dna o1, Dna o2 ) {
				String name1 = CategoryType.asString( o1.category ) + " " + o1.name;
				String name2 = CategoryType.asString( o2.category ) + " " + o2.name;
				return ( name1.compareTo( name2 ) );
			}
		} );
		for ( Dna dna : dnaList.dnas )
			treeSet.add( dna );

		// None is a sentinel meaning no category list is open yet; raw category values are
		// compared, so a new heading starts whenever the raw value changes.
		String lastCategory = "None";

		for ( Dna dna : treeSet ) {

			// write html
			String html = dnaToHtml.toHtml( dna );
			// Each page is named after the DNA name, so the link written below points at it as
			// name.html.
			File file = new File( outDir, dna.name + ".html" );
			FileWriter fileWriter = new FileWriter( file, false );
			fileWriter.write( html );
			fileWriter.close();

			// link html
			if ( !dna.category.equals( lastCategory ) ) {
				if ( !lastCategory.equals( "None" ) ) indexHtml.append( "</ul>" );
				lastCategory = dna.category;
				indexHtml.append( "<h3>" );
				indexHtml.append( CategoryType.asString( dna.category ) );
				indexHtml.append( "</h3>" );
				indexHtml.append( "<ul>" );
			}
			indexHtml.append( "<li>" );
			link( indexHtml, dna );
			indexHtml.append( "</li>" );
		}

		// Closes the last category's list, then the outer list opened at the start.
		if ( !lastCategory.equals( "None" ) ) indexHtml.append( "</ul>" );
		indexHtml.append( "</ul>" );
	}

	private void link( StringBuilder sb, Dna dna ) {
		sb.append( "<a href='" );
		sb.append( dna.name );
		sb.append( ".html'>" );
		sb.append( dna.name );
		sb.append( "</a>" );
	}

	private void generatePriceList( StringBuilder sb ) {
		sb.append( "<table>" );

		sb.append( "<tr><th>Id</th><th>Name</th><th>Price</th><th>Sell</th><th>Improve</th><th>Recipe</th><th>Price</th></tr>" );

		ArrayList<Dna> listAll = new ArrayList<Dna>( DnaMap.listAll() );
		Collections.sort( listAll, new Comparator<Dna>() {
			public int compare( Dna o1, Dna o2 ) {
				return o1.name.compareTo( o2.name );
			}
		} );
		// Collections.sort is stable, so this second sort by raw category keeps the name order
		// within each category; the result is category then name.
		Collections.sort( listAll, new Comparator<Dna>() {
			public int compare( Dna o1, Dna o2 ) {
				return o1.category.compareTo( o2.category );
			}
		} );
		for ( Dna dna : listAll ) {
			StringBuilder row = new StringBuilder();

			row.append( "<tr><td>" );
			row.append( dna.id );
			row.append( "</td><td>" );
			link( row, dna );
			row.append( "</td><td>" );
			if ( dna.price > 0 ) row.append( (int) dna.price );
			row.append( "</td><td>" );
			if ( dna.sellPrice > 0 ) row.append( (int) dna.sellPrice );
			row.append( "</td><td>" );
			if ( dna.repairPrice > 0 ) row.append( (int) dna.repairPrice );

			// Rows are built fully but appended only if the item or any recipe has a price.
			boolean hasPrice = false;

			if ( dna.price > 0 || dna.repairPrice > 0 || dna.sellPrice > 0 ) hasPrice = true;

			if ( dna.recipes != null ) {
				// Each priced recipe adds two cells, the crafter link or Player when crafterDnaId
				// is not positive, and the recipe price, so rows can be wider than the header.
				for ( Recipe recipe : dna.recipes ) {
					if ( recipe.price > 0 ) {
						hasPrice = true;
						row.append( "</td><td>" );
						if ( recipe.crafterDnaId > 0 ) link( row, DnaMap.get( recipe.crafterDnaId ) );
						else
							row.append( "Player" );
						row.append( "</td><td>" );
						row.append( (int) recipe.price );
					}
				}
			}
			row.append( "</td>" );

			row.append( "</tr>" );

			if ( hasPrice ) sb.append( row.toString() );
		}

		sb.append( "</table>" );
	}

	/**
	 * Reads dnas.dat from the working directory.
	 */
	public static void main( String[] args ) throws Exception {
		new DnaDocumentation().generate( "dnas.dat" );
	}

}
