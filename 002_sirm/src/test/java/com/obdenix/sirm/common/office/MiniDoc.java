package com.obdenix.sirm.common.office;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hpsf.CustomProperties;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Builds a small Word 97-2003 (.doc) file in code, as POI 3.17 can't create one from nothing. It
 * holds what POI's HWPF reader needs (Word itself may want more, e.g. styles and fonts): the FIB,
 * the text as one UTF-16 piece, a CHPX page with no formatting, a PAPX page with each paragraph's
 * table sprms, one section with default properties, an empty style sheet and font table, zeroed
 * document properties, and the summary and document summary property sets.
 */
public final class MiniDoc {

    private static final char CELL_MARK = '\u0007';

    private final StringBuilder text = new StringBuilder();

    /** Paragraph property sprms of each paragraph, in text order. */
    private final List<byte[]> grpprls = new ArrayList<>();

    /** Length of each paragraph in characters, its mark included. */
    private final List<Integer> lengths = new ArrayList<>();

    private final Map<String, String> customProperties = new HashMap<>();

    /** A paragraph outside tables. */
    public MiniDoc para(String s) {
        return add(s + "\r", new byte[0]);
    }

    /** A row of a table at the given nesting level (1 = top level), one single-paragraph cell per text. */
    public MiniDoc row(int level, String... cells) {
        for (String cell : cells) {
            cell(level, cell);
        }
        return rowEnd(level, cells.length);
    }

    /** A paragraph inside a cell that doesn't end the cell, e.g. one before a nested table. */
    public MiniDoc cellPara(int level, String s) {
        return add(s + "\r", inTable(level));
    }

    /**
     * The paragraph ending a cell: a cell mark at the top level; in a nested table a paragraph mark
     * flagged as the end of an inner cell.
     */
    public MiniDoc cell(int level, String s) {
        return level == 1 ? add(s + CELL_MARK, inTable(level))
                : add(s + "\r", inTable(level), sprm(0x244B, 1));
    }

    /** The mark ending a row, with the row's table definition (cell count and edges). */
    public MiniDoc rowEnd(int level, int cells) {
        ByteBuffer tdef = le(7 + 2 * cells);
        tdef.putShort((short) 0xD608).putShort((short) (4 + 2 * cells)).put((byte) cells);
        for (int i = 0; i <= cells; i++) {
            tdef.putShort((short) (i * 1440));
        }
        return level == 1 ? add("" + CELL_MARK, inTable(level), sprm(0x2417, 1), tdef.array())
                : add("\r", inTable(level), sprm(0x244C, 1), tdef.array());
    }

    public MiniDoc property(String name, String value) {
        customProperties.put(name, value);
        return this;
    }

    public byte[] toBytes() throws Exception {
        byte[] chars = text.toString().getBytes(StandardCharsets.UTF_16LE);
        int fcText = 1024;
        int fcEnd = fcText + chars.length;
        int chpxPage = (fcEnd + 511) / 512;
        int papxPage = chpxPage + 1;
        ByteBuffer main = le((papxPage + 1) * 512);
        ((ByteBuffer) main.position(fcText)).put(chars);
        writeChpxPage(main, chpxPage * 512, fcText, fcEnd);
        writePapxPage(main, papxPage * 512, fcText);

        // Table stream: style sheet (cbStshi = 18, then an STSHI with no styles), zeroed document
        // properties, piece table, CHPX and PAPX bin tables, section table, empty font table.
        ByteBuffer table = le(700);
        int fcDop = 20;
        int lcbDop = 500;
        int fcClx = fcDop + lcbDop;
        table.putShort(0, (short) 18).position(fcClx);
        // Clx: a Pcdt of 16 bytes, the cps of one piece, and its PCD pointing to the UTF-16 text.
        table.put((byte) 2).putInt(16).putInt(0).putInt(text.length());
        table.putShort((short) 0).putInt(fcText).putShort((short) 0);
        int fcChpx = table.position();
        table.putInt(fcText).putInt(fcEnd).putInt(chpxPage);
        int fcPapx = table.position();
        table.putInt(fcText).putInt(fcEnd).putInt(papxPage);
        int fcSed = table.position();
        // One section over all the text; fcSepx -1: no SEPX, default section properties.
        table.putInt(0).putInt(text.length()).putShort((short) 0).putInt(-1).putShort((short) 0).putInt(0);
        int fcFfn = table.position();
        table.putInt(0);
        int tableLength = table.position();

        // FIB: FibBase (Word 97, table stream "1Table"), csw, cslw, cbMac and ccpText, then the
        // fc/lcb pairs of the structures above.
        main.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(6, (short) 0x0409)
                .putShort(10, (short) 0x0200).putShort(12, (short) 0xBF).putInt(24, fcText).putInt(28, fcEnd);
        main.putShort(32, (short) 14).putShort(62, (short) 22).putInt(64, main.capacity());
        main.putInt(76, text.length());
        main.putShort(152, (short) 0x5D);
        fcLcb(main, 1, 0, 20);
        fcLcb(main, 6, fcSed, 20);
        fcLcb(main, 12, fcChpx, 12);
        fcLcb(main, 13, fcPapx, 12);
        fcLcb(main, 15, fcFfn, 4);
        fcLcb(main, 31, fcDop, lcbDop);
        fcLcb(main, 33, fcClx, 21);

        POIFSFileSystem fs = new POIFSFileSystem();
        fs.createDocument(new ByteArrayInputStream(main.array()), "WordDocument");
        fs.createDocument(new ByteArrayInputStream(table.array(), 0, tableLength), "1Table");
        SummaryInformation si = PropertySetFactory.newSummaryInformation();
        si.write(fs.getRoot(), SummaryInformation.DEFAULT_STREAM_NAME);
        DocumentSummaryInformation dsi = PropertySetFactory.newDocumentSummaryInformation();
        CustomProperties props = new CustomProperties();
        props.putAll(customProperties);
        dsi.setCustomProperties(props);
        dsi.write(fs.getRoot(), DocumentSummaryInformation.DEFAULT_STREAM_NAME);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fs.writeFilesystem(out);
        fs.close();
        return out.toByteArray();
    }

    private MiniDoc add(String s, byte[]... sprms) {
        text.append(s);
        lengths.add(s.length());
        ByteArrayOutputStream grpprl = new ByteArrayOutputStream();
        for (byte[] sprm : sprms) {
            grpprl.write(sprm, 0, sprm.length);
        }
        grpprls.add(grpprl.toByteArray());
        return this;
    }

    private static byte[] inTable(int level) {
        byte[] itap = le(6).putShort((short) 0x6649).putInt(level).array();
        return concat(sprm(0x2416, 1), itap);
    }

    private static byte[] sprm(int opcode, int operand) {
        return le(3).putShort((short) opcode).put((byte) operand).array();
    }

    /** One run over all the text with no character properties. */
    private static void writeChpxPage(ByteBuffer main, int page, int fcText, int fcEnd) {
        main.putInt(page, fcText).putInt(page + 4, fcEnd).put(page + 511, (byte) 1);
    }

    /**
     * One PAPX per paragraph: the paragraph end fcs and the BX entries grow from the page start,
     * the PAPXs (istd 0 and the sprms, shared when equal) from its end.
     */
    private void writePapxPage(ByteBuffer main, int page, int fcText) {
        int count = grpprls.size();
        int fc = fcText;
        int top = 511;
        Map<String, Integer> written = new HashMap<>();
        main.putInt(page, fc);
        for (int i = 0; i < count; i++) {
            fc += 2 * lengths.get(i);
            main.putInt(page + 4 * (i + 1), fc);
            byte[] papx = concat(new byte[2], grpprls.get(i));
            String key = new String(papx, StandardCharsets.ISO_8859_1);
            if (!written.containsKey(key)) {
                // An odd-sized PAPX is stored after cb = (size + 1) / 2, an even one after 0 and size / 2.
                byte[] head = papx.length % 2 == 1 ? new byte[] {(byte) ((papx.length + 1) / 2)}
                        : new byte[] {0, (byte) (papx.length / 2)};
                top = (top - head.length - papx.length) & ~1;
                ((ByteBuffer) main.position(page + top)).put(head).put(papx);
                written.put(key, top);
            }
            main.put(page + 4 * (count + 1) + 13 * i, (byte) (written.get(key) / 2));
        }
        if (top < 4 * (count + 1) + 13 * count) {
            throw new IllegalStateException("too many paragraphs for one PAPX page");
        }
        main.put(page + 511, (byte) count);
    }

    private static void fcLcb(ByteBuffer main, int field, int fc, int lcb) {
        main.putInt(154 + 8 * field, fc).putInt(158 + 8 * field, lcb);
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        return le(a.length + b.length).put(a).put(b).array();
    }
}
