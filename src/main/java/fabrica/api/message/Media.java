/*
 * Pairs a file key with a length string and converts them to and from a single "key:length" text.
 */
package fabrica.api.message;

public class Media {
	
	public String fileKey;
	
	public String length;
	
	public Media(String fileKey, String length){
		this.fileKey = fileKey;
		this.length = length;
	}
	
	public Media(String rawString){
		fromRawString(rawString);
	}
	
	/**
	 * Input is applied only if it splits into exactly two tokens: "abc:12" sets both fields, while
	 * "abc" or "a:b:c" leaves them unchanged.
	 */
	public void fromRawString(String rawString){
		String[] tokens = rawString.split(":");
		if(tokens.length == 2){
			fileKey = tokens[0];
			length 	= tokens[1];
		}
	}
	
	public String toRawString(){
		return fileKey + ":" + length;
	}
}
