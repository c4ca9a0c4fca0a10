/*
 * Runs Spring's standard Log4j web setup first, then applies every WEB-INF file whose name
 * contains "log4j-" and ".properties". Each file is applied through PropertyConfigurator in turn,
 * on top of the base configuration. Shutdown hands back to Spring's Log4j shutdown.
 */
package com.obdenix.sirm.framework.web.listener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.PropertyConfigurator;
import org.springframework.web.util.Log4jWebConfigurer;

public class Log4jConfigListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent event) {
    	Log4jWebConfigurer.initLogging(event.getServletContext());
    	//再加载WEB-INF下所有匹配log4j-*.properties的配置文件
    	String config="\\WEB-INF\\log4j-*.properties";
    	String path=event.getServletContext().getRealPath(File.separator);
    	// Traced: dir is "\WEB-INF" and filename is "\log4j-*.properties"; removing the backslash
    	// and splitting on "*" gives temp = ["log4j-", ".properties"].
    	String dir=config.substring(0,config.lastIndexOf("\\"));
    	String filename=config.substring(config.lastIndexOf("\\"),config.length());
    	String[] temp=(filename.replace("\\","")).split("\\*");
    	// The pattern must hold exactly one asterisk, giving a before and an after part.
    	if(temp==null||temp.length!=2){
    		return;
    	}
    	// config's backslashes become the platform's separator
    	File directory=new File(path+dir.replace("\\",File.separator));
    	if(directory.exists()&&directory.isDirectory()){
    		// Files load in listFiles order, which is not sorted, so when two files set the same
    		// key which one is applied last is not fixed.
    		for(File file:directory.listFiles()){
    			if(file.exists()&&file.isFile()){
    				// Matching uses contains, not prefix and suffix, so a name like
    				// "old-log4j-a.properties.bak" also qualifies.
    				if(file.getName().contains(temp[0])&&file.getName().contains(temp[1])){
    					load(file);
    				}
    			}
    		}
    	}
    }

    /**
     * A file that cannot be opened is printed and skipped. If reading fails partway, whatever
     * properties were loaded are still applied.
     */
    private void load(File file){
    	InputStream fin=null;
		try {
			fin = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(fin!=null){
			Properties props = new Properties();
			try {
				props.load(fin);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			PropertyConfigurator.configure(props);
		}
    }
    
    @Override
    public void contextDestroyed(ServletContextEvent event) {
        //关闭log4j
        Log4jWebConfigurer.shutdownLogging(event.getServletContext());
    }
}
