package com.obdenix.sirm.common.office;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Fills the "${name}" variables of a Word template.
 */
public interface IWordUpdater {

    /**
     * Reads a document of the given type ("doc" or "docx") from in, replaces each variable with
     * its value from varMap, and writes the result to out.
     */
    public void update(String type, InputStream in, Map<String, String> varMap, OutputStream out) throws Exception;
}
