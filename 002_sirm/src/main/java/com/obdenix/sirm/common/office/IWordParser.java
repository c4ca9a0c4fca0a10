package com.obdenix.sirm.common.office;

import java.io.OutputStream;
import java.util.List;

/**
 * Reads and edits one Word document: its custom properties and its tables.
 */
public interface IWordParser {

    /**
     * Adds the properties to the document's custom properties, replacing any with the same name;
     * the change reaches a stream only through write().
     */
    public void setProperties(List<Property> properties);

    /**
     * Writes the document, with any properties set, to the stream.
     */
    public void write(OutputStream fout);

    /**
     * Reads the document's tables.
     */
    public List<IWordTable> parseTables();

    /**
     * Reads the document's custom properties.
     */
    public List<Property> parseProperties();
}
