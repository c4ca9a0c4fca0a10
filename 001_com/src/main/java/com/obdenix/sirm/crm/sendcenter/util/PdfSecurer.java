/*
 * Stamps every page of an existing PDF with a small grey text line in the lower-left corner and a
 * large grey rotated watermark behind the page content, writes Title and Author into the document
 * info, and, when a password is given, writes a further encrypted copy. Both overloads work in two
 * passes: a PdfStamper writes the stamped pages to an intermediate file, and after it is closed
 * that file is read again and passed to PdfEncryptor. They return the stamped file when the
 * password is blank and the encrypted one otherwise. The path-based overload uses fixed watermark
 * geometry and names derived from the input path; the File overload takes geometry from the caller
 * and writes temp files beside the source.
 */
package com.obdenix.sirm.crm.sendcenter.util;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfEncryptor;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <b>功能说明:给指定的pdf文件增加水印、顺序编号，并使用指定的密码进行加密保护<b>
 */
public class PdfSecurer {
    /** logger */
    protected final Log logger = LogFactory.getLog(PdfSecurer.class);
    
    /**
     * 加密PDF
     * @param pdfFileName 待处理的PDF文件
     * @param subject PDF文档属性中的标题
     * @param author PDF文档属性中author
     * @param watermark 水印文本
     * @param pager  页码
     * @param password  加密密码
     * @return 处理后的文件名
     */
    public String securePDF(String pdfFileName, String subject, String author, String watermark, String pager, String password)
            throws Exception {
        
        String _result = null;
        logger.info("输入的文件名是："+pdfFileName);
        File f = new File(pdfFileName);
        
        if(f.exists()) {
            // The path must contain a dot, or lastIndexOf returns -1 and substring throws; for
            // example "/data/r.pdf" gives base "/data/r" and stamped file
            // "/data/r_pagenumbers.pdf".
            String baseName = pdfFileName.substring(0, pdfFileName.lastIndexOf("."));
            String pagerFileName=baseName+"_pagenumbers.pdf";
            String encryptedFileName=baseName+".pdf";
            PdfReader reader = new PdfReader(pdfFileName);
            // iText numbers pages from 1, so the loop below runs 1..n inclusive.
            int n = reader.getNumberOfPages();

            PdfStamper stamp = null;
            stamp = new PdfStamper(reader,new FileOutputStream(pagerFileName));

            // 增加PDF文档的属性
            HashMap moreInfo = new HashMap();
            moreInfo.put("Title", subject);
            moreInfo.put("Author", author);
            stamp.setMoreInfo(moreInfo);

            PdfContentByte over;
            // The font is created once and reused for every page rather than per page.
            BaseFont bf = BaseFont.createFont("STSong-Light","UniGB-UCS2-H", true);
            // 添加页码
            for (int i = 1; i<=n; i++) {
                if(StringUtils.isNotBlank(pager)) {
                    // Over-content is drawn on top of the page, here 7pt text at (10,10) near the
                    // bottom-left corner.
                    over = stamp.getOverContent(i);
                    over.beginText();
                    over.setColorFill(BaseColor.LIGHT_GRAY);
                    over.setTextMatrix(10, 10);
                    over.setFontAndSize(bf, 7);
                    over.showText(pager);
                    over.endText();
                }
                //增加水印
                if(StringUtils.isNotBlank(watermark)) {
                    // Under-content is drawn beneath the existing page content, so the 60pt
                    // watermark at (200,400), rotated 45 degrees, sits behind the text.
                    PdfContentByte under = stamp.getUnderContent(i);
                    under.beginText();
                    under.setColorFill(BaseColor.LIGHT_GRAY);
                    under.setFontAndSize(bf, 60);
                    under.showTextAligned(PdfContentByte.ALIGN_LEFT, watermark, 200, 400, 45);
                    under.endText();
                }
            }

            // The stamper must be closed before the intermediate file is read again below, because
            // its output is only complete after close.
            stamp.close();
            reader.close();
            logger.info("水印处理完成!"+pagerFileName);
            _result = pagerFileName;
            if(StringUtils.isBlank(password)) {
                logger.info("pdf密码为空，不进行加密处理");
            } else {
                logger.info("开始进行加密处理:"+pagerFileName);
                reader = new PdfReader(pagerFileName);
                if(reader!=null) {
                    FileOutputStream _fout = new FileOutputStream(encryptedFileName);
                    // Arguments are a null user password, the given text as owner password,
                    // permissions 0 so none are granted, and strength false, which in iText
                    // selects 40-bit rather than 128-bit encryption.
                    PdfEncryptor.encrypt(reader, _fout, null, password.getBytes(), 0, false);
                    logger.info("加密完成，生成加密后文件:"+encryptedFileName);
                    _result=encryptedFileName;
                } else {
                    logger.info("水印后文件不存在:"+pagerFileName);
                }
            }
        }
        
        return _result;
    }

    /**
     * Returns null when the source is null or missing, the source itself when it is not a PDF,
     * otherwise the stamped or encrypted temp file; x, y, orientation and fontSize are unboxed, so
     * they must be non-null whenever watermark is non-blank.
     */
    public File securePDF(File sourceFile, String subject, String author, String watermark, String copyright, String password,
        Integer x, Integer y, Integer orientation, Integer fontSize) throws Exception {
        File _result = null;
        if(sourceFile!=null && sourceFile.exists()) {
            int fixIndex=sourceFile.getName().lastIndexOf(".");
            // The extension check ignores case, so "a.PDF" is processed while "a.txt" or a name
            // with no dot is returned unchanged.
            if(fixIndex<0 ||(!".pdf".equalsIgnoreCase(sourceFile.getName().substring(fixIndex)))) {
                logger.info(sourceFile.getName()+"格式不符,不处理");
                return sourceFile;
            }
            File DIR=sourceFile.getParentFile();
            String sourceFileName=sourceFile.getAbsolutePath();
            // Takes the text between the last separator and the last dot, so "/d/r.pdf" gives "r".
            String baseName = sourceFileName.substring(sourceFileName.lastIndexOf(File.separator) + 1, sourceFileName.lastIndexOf("."));
            // Both temp files are created up front in the source folder, so the encryption target
            // exists even when no password is given; a source named just ".pdf" yields the prefix
            // "_w", shorter than the three characters createTempFile requires.
            File pagerFile = File.createTempFile(baseName+"_w", ".pdf", DIR);
            File encodeFile=File.createTempFile(baseName+"_e", ".pdf", DIR);
            PdfReader reader = new PdfReader(sourceFileName);
            int n = reader.getNumberOfPages();
            
            PdfStamper stamp = null;
            stamp = new PdfStamper(reader,new FileOutputStream(pagerFile));
            
            // 增加PDF文档的属性
            HashMap moreInfo = new HashMap();
            moreInfo.put("Title", subject);
            moreInfo.put("Author", author);
            stamp.setMoreInfo(moreInfo);
            
            PdfContentByte over;
            BaseFont bf = BaseFont.createFont("STSong-Light","UniGB-UCS2-H", true);
            // 添加页码
            for (int i = 1; i<=n; i++) {
                if(StringUtils.isNotBlank(copyright)) {
                    over = stamp.getOverContent(i);
                    over.beginText();
                    over.setColorFill(BaseColor.LIGHT_GRAY);
                    over.setTextMatrix(10, 10);
                    over.setFontAndSize(bf, 7);
                    over.showText(copyright);
                    over.endText();
                }
                //增加水印
                if(StringUtils.isNotBlank(watermark)) {
                    PdfContentByte under = stamp.getUnderContent(i);
                    under.beginText();
                    under.setColorFill(BaseColor.LIGHT_GRAY);
                    under.setFontAndSize(bf, fontSize);
                    under.showTextAligned(PdfContentByte.ALIGN_LEFT, watermark, x, y, orientation);
                    under.endText();
                }
            }
            
            stamp.close();
            reader.close();
            logger.info("水印处理完成!"+sourceFileName);
            _result = pagerFile;
            if(StringUtils.isBlank(password)) {
                logger.info("pdf密码为空，不进行加密处理");
            } else {
                logger.info("开始进行加密处理:"+pagerFile.getAbsolutePath());
                reader = new PdfReader(pagerFile.getAbsolutePath());
                if(reader!=null) {
                    FileOutputStream _eOut = new FileOutputStream(encodeFile);
                    PdfEncryptor.encrypt(reader, _eOut, null, password.getBytes(), 0, false);
                    logger.info("加密完成，生成加密后文件:"+encodeFile.getAbsolutePath());
                    _result=encodeFile;
                } else {
                    logger.info("水印后文件不存在");
                }
            }
        } else {
            logger.info("输入的文件不存在");
        }
        
        return _result;
        
    }

}
