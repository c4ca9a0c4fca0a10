/*
 * Starts a Spring context from bean files found under a classpath location, for code that boots
 * through IStarter. start scans each copy of that location, whether in a jar or in a folder. It
 * then builds a second SpringContextStarter over the collected resources, whose constructor loads
 * them, and hands that context to SpringFactory. destroy closes that inner context, so start must
 * have succeeded before destroy is called.
 */
package com.obdenix.sirm.common.spring;

import com.obdenix.base.starter.IStarter;
import com.obdenix.sirm.common.utils.URLUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;

public class SpringContextStarter extends AbstractXmlApplicationContext implements IStarter {

    /**
     * Context built by start and closed by destroy; it stays null until start succeeds.
     */
    private ApplicationContext appCtxt = null;
    private Resource[] configResources;

    public SpringContextStarter() {
        super();
    }

    public SpringContextStarter(Resource[] resources) {
        // The context has no parent. configResources is set before refresh because refresh reads
        // the bean files through getConfigResources.
        super(null);
        configResources = resources;
        refresh();
    }

    protected Resource[] getConfigResources() {
        return configResources;
    }

    public void start(Properties properties) throws Exception {
        // A missing location property throws NullPointerException here. _len is used later to cut
        // the location off jar entry names.
        String _location = properties.getProperty("location");
        int _len = _location.length();
        try {
            List<Resource> _resources = new ArrayList<Resource>();

            ClassLoader _loader = Thread.currentThread().getContextClassLoader();

            // The same location may exist in several jars or folders on the classpath, and each
            // copy is scanned.
            Enumeration<URL> _enum = _loader.getResources(_location);

            while (_enum.hasMoreElements()) {
                URL _url = _enum.nextElement();
                String _protocol = _url.getProtocol();
                String _externalForm = URLUtils.toExternalForm(_url);
                String _path = URLUtils.getPath(_url);

                if (_protocol.equals("jar")) {
                    // Only entries under the location folder count; with location spring, both
                    // spring/app.xml and spring/sub/b.xml match.
                    String _root = _location + "/";

                    int i = _path.indexOf('!');
                    String _zipfileName = _path.substring(0, i + 1);

                    // With a '!', the jar path is what lies between the five-character "file:"
                    // prefix and it: "/opt/a.jar" (a Windows "/C:/a.jar" is read as "C:/a.jar").
                    ZipFile _file = new ZipFile(i >= 0 ? _path.substring(5, i) : _path);

                    Enumeration<? extends ZipEntry> _enumeration = _file.entries();

                    while (_enumeration.hasMoreElements()) {
                        ZipEntry _entry = _enumeration.nextElement();
                        if (!_entry.isDirectory()) {
                            String _name = _entry.getName();
                            if (_name.startsWith(_root) && _name.endsWith(".xml")) {
                                // The entry name minus the location is appended to this URL's
                                // external form; with location spring, the entry spring/app.xml
                                // contributes /app.xml.
                                _resources.add(new UrlResource(_externalForm + _name.substring(_len)));
                            }
                        }
                    }
                } else if (_protocol.equals("file")) {
                    // A folder location takes every plain file in it, not only .xml files, and
                    // skips subfolders.
                    File[] _files = new File(_url.toURI()).listFiles();
                    for(int i = 0; i < _files.length; i ++){
                    	File _file = _files[i];
                        if (!_file.isDirectory()) {
                            _resources.add(new FileSystemResource(_file));
                        }
                    }
                }
            }

            // The constructor refreshes at once, so bean definition errors surface here.
            appCtxt = new SpringContextStarter(_resources.toArray(new Resource[0]));

            SpringFactory.setAppCtxt(appCtxt);
        } catch (IOException e) {
            // Checked I/O and URI failures leave appCtxt unset and are rethrown wrapped.
            throw new RuntimeException(e);
        } catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
    }

    public void destroy() {
        // close, not destroy: appCtxt is itself a SpringContextStarter, whose destroy is this
        // method with a null appCtxt
        ((AbstractApplicationContext) appCtxt).close();
    }

}
