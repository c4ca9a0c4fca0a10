/*
 * Reads and writes a Word 97-2003 document supplied as one input stream. Two lazily built views
 * share that stream: the POIFS file system used by setProperties and write, and the HWPF document
 * used by parseTables and parseProperties through getDocument. Custom properties are edited inside
 * the POIFS streams, so setProperties must run before write for the change to reach the output.
 * Failures are logged and rethrown as WordParserException with code "1", or "10" for non-IO errors
 * in setProperties.
 */
package com.obdenix.sirm.common.office.impl;

import com.obdenix.sirm.common.office.IWordParser;
import com.obdenix.sirm.common.office.IWordTable;
import com.obdenix.sirm.common.office.Property;
import com.obdenix.sirm.common.office.WordParserException;
import com.obdenix.sirm.common.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hpsf.CustomProperties;
import org.apache.poi.hpsf.CustomProperty;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.PropertySet;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.TableIterator;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * 2003格式
 */
public class Word2003Parser implements IWordParser {

    /**
     * Source stream; whichever of poifs or document is built first reads from it.
     */
    private InputStream inputStream = null;

    /**
     * Built on the first call to getDocument and reused afterwards.
     */
    private HWPFDocument document = null;

    /**
     * Built on the first call to setProperties or write; it holds the in-memory property edits
     * that write serializes.
     */
    private POIFSFileSystem poifs = null;

    private static Logger logger = Logger.getLogger(Word2003Parser.class);

    public Word2003Parser(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public void setProperties(List<Property> properties) {
        try {
            // Reusing an existing file system keeps the edits made by earlier calls on this
            // instance.
            if (poifs == null) {
                poifs = new POIFSFileSystem(inputStream);
            }
            // 读取摘要信息和文档摘要信息，写入自定义属性后回写
            DirectoryEntry dir = poifs.getRoot();
            // Both property streams are taken directly from the root directory; if one is absent,
            // getEntry throws a FileNotFoundException, which is an IOException and so is reported
            // as code "1".
            DocumentEntry siEntry = (DocumentEntry) dir.getEntry(SummaryInformation.DEFAULT_STREAM_NAME);
            DocumentInputStream dis = new DocumentInputStream(siEntry);
            PropertySet ps = new PropertySet(dis);
            dis.close();
            // The summary information is not changed here; it is only rewritten below, next to the
            // document summary.
            SummaryInformation si = new SummaryInformation(ps);

            DocumentEntry dsiEntry = (DocumentEntry) dir.getEntry(DocumentSummaryInformation.DEFAULT_STREAM_NAME);
            dis = new DocumentInputStream(dsiEntry);
            ps = new PropertySet(dis);
            dis.close();
            DocumentSummaryInformation dsi = new DocumentSummaryInformation(ps);
            CustomProperties customProperties = dsi.getCustomProperties();
            // A document with no custom section gets an empty one, so the loop below has somewhere
            // to put values.
            if (customProperties == null) {
                customProperties = new CustomProperties();
            }
            // Put is keyed by name, so an existing property of the same name is replaced, and with
            // duplicate names in the list the last value wins.
            for (Property property : properties) {
                customProperties.put(property.getName(), property.getValue());
            }
            dsi.setCustomProperties(customProperties);

            // Writing back into the same directory replaces both streams in memory only; nothing
            // reaches an output until write is called.
            si.write(dir, SummaryInformation.DEFAULT_STREAM_NAME);
            dsi.write(dir, DocumentSummaryInformation.DEFAULT_STREAM_NAME);

        } catch (IOException ex) {
            logger.error("write failed!", ex);
            throw new WordParserException("1");
        } catch (Exception ex) {
            logger.error("write failed!", ex);
            throw new WordParserException("10");
        }
    }

    @Override
    public void write(OutputStream fout) {
        try {
            if (poifs == null) {
                poifs = new POIFSFileSystem(inputStream);
            }
            // Serializes the whole container, including any property changes made by
            // setProperties.
            poifs.writeFilesystem(fout);
        } catch (IOException e) {
            logger.error("write failed!", e);
            throw new WordParserException("1");
        }

    }

    @Override
    public List<IWordTable> parseTables() {
        List<IWordTable> tables = new ArrayList<>();
        // Only the whole-document range is ever pushed, so the loop runs once and collects the
        // tables TableIterator finds in that range, each wrapped in a Table.
        Stack<Range> stack = new Stack<>();
        stack.add(getDocument().getRange());
        while (!stack.isEmpty()) {
            Range range = stack.pop();
            TableIterator it = new TableIterator(range);
            while (it.hasNext()) {
                Table table = new Table(it.next());
                tables.add(table);
            }
        }


        return tables;
    }

    @Override
    public List<Property> parseProperties() {
        List<Property> result = new ArrayList<>();
        // Reads through the HWPF view, which is separate from the POIFS view that setProperties
        // edits.
        DocumentSummaryInformation si = getDocument().getDocumentSummaryInformation();
        CustomProperties _props = si.getCustomProperties();
        if (_props != null) {
            Iterator it = _props.properties().iterator();
            while (it.hasNext()) {
                CustomProperty _prop = (CustomProperty) it.next();
                // Each value is converted by StringUtil.safeToString and then trimmed, so blank or
                // whitespace-only text becomes null.
                Property dp = new Property(_prop.getName(), StringUtils.trimToNull(StringUtil
                        .safeToString(_prop.getValue(), null)));
                result.add(dp);
            }
        }
        return result;
    }

    private HWPFDocument getDocument() {

        // The document is opened only once. A failure is logged and reported as code "1", and
        // because document stays null, a later call tries again.
        if (document == null) {

            try {

                document = new HWPFDocument(inputStream);
            } catch (Exception ex) {
                logger.error("open failed!", ex);
                throw new WordParserException("1");
            }
        }
        return document;
    }


}
