/*
 * Sends a whole set of Dna records as one message: a short count, then each Dna in its own layout.
 * read builds a fresh array, and write requires dnas to be non-null.
 */
package fabrica.api.dna;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class DnaList extends Message {
	public Dna[] dnas;
	@Override
	public void read(MessageInputStream in, short version) throws IOException {
		int size = in.readShort();
		dnas = new Dna[size];
		for (int i = 0; i < size; i++) {
			Dna dna = new Dna();
			dna.read(in, version);
			dnas[i] = dna;
		}
	}

	@Override
	public void write(MessageOutputStream out) throws IOException {
		out.writeShort(dnas.length);
		for (int i = 0; i < dnas.length; i++) {
			dnas[i].write(out);
		}
	}
}
