/*
 * Starts the Spring context through SpringContextStarter with a classpath folder as its
 * "location", then checks through the static SpringFactory which beans got loaded: the XML files
 * of src/test/resources/spring-test from a directory, and the XML of a jar written into a
 * temporary folder at run time. Each test starts its own starter and calls destroy in a finally
 * block, so a failed assertion still ends the context before the next test. Greeter is the bean
 * class for both sources, and beans writes the jar's XML around it.
 */
package com.obdenix.sirm.common.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obdenix.base.datasource.DataSourceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.sql.DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SpringContextStarter.start loads every XML under a classpath folder, from a directory
 * (src/test/resources/spring-test) and from a jar built here, and SpringFactory serves its beans.
 */
public class SpringContextStarterTest {

    /**
     * Bean class named in the test XML; Spring fills text through setText, and the assertions read
     * it back through getText.
     */
    public static class Greeter {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The folder name goes under the "location" key, the one property the starter is given here;
     * the started starter is returned so the caller can destroy it.
     */
    private static SpringContextStarter start(String location) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("location", location);
        SpringContextStarter starter = new SpringContextStarter();
        starter.start(properties);
        return starter;
    }

    /**
     * Sorting makes the expected strings independent of the order in which SpringFactory returns
     * the beans.
     */
    private static String texts(List<Greeter> greeters) {
        List<String> texts = new ArrayList<String>();
        for (Greeter greeter : greeters) {
            texts.add(greeter.getText());
        }
        Collections.sort(texts);
        return texts.toString();
    }

    @Test
    public void loadsTheXmlOfAClasspathFolderAndServesItsBeans() throws Exception {
        SpringContextStarter starter = start("spring-test");
        try {
            assertEquals("hello", SpringFactory.getBean("greeter.hello", Greeter.class).getText());
            assertEquals("[bye, farewell, hello]", texts(SpringFactory.getBeans(Greeter.class)));
            // a dotted name is a prefix of bean names; a name without a dot is one bean
            assertEquals("[bye, hello]", texts(SpringFactory.getBeans("greeter.", Greeter.class)));
            assertEquals("[farewell]", texts(SpringFactory.getBeans("farewell", Greeter.class)));
            // events.xml, the folder's other file, was loaded too
            assertNotNull(SpringFactory.getBean("report.saved.mail"));
        } finally {
            starter.destroy();
        }
    }

    @Test
    public void dataSourceFactoryBeanGivesTheNamedDataSource() throws Exception {
        SpringContextStarter starter = start("spring-test");
        try {
            DataSource dataSource = SpringFactory.getBean(DataSource.class);
            // assertSame: the bean is the very DataSource object that DataSourceFactory holds
            // under "sirm", not a second one.
            assertSame(DataSourceFactory.getInstance().getDataSouce("sirm"), dataSource);
            try (Connection connection = dataSource.getConnection()) {
                assertTrue(connection.isValid(1));
            }
        } finally {
            starter.destroy();
        }
    }

    @Test
    public void loadsTheXmlUnderTheLocationFromAJar() throws Exception {
        // The space in the file name becomes %20 in the jar's URL, so the test also covers a jar
        // path whose URL holds an escaped character.
        File jar = tmp.newFile("spring beans.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            entry(out, "spring-jar/", null);
            entry(out, "spring-jar/jar-beans.xml", beans("greeter.jar", "from jar"));
            entry(out, "spring-jar/readme.txt", "not a Spring file");
            // a sibling folder whose name starts with the location is not taken
            entry(out, "spring-jar2/", null);
            entry(out, "spring-jar2/other.xml", beans("greeter.sibling", "sibling"));
        }
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // The loader's parent is the test's own class loader, so the Greeter named in the jar's
        // XML resolves to the same class the assertions ask for; closing the loader releases the
        // jar file.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader())) {
            // The jar is reachable only through this loader, so the starter can find spring-jar
            // only while it is the thread's context loader.
            thread.setContextClassLoader(loader);
            SpringContextStarter starter = start("spring-jar");
            try {
                // Only the jar's bean: spring-test is not loaded in this context and spring-jar2
                // is left out, so one text remains.
                assertEquals("[from jar]", texts(SpringFactory.getBeans(Greeter.class)));
            } finally {
                starter.destroy();
            }
        } finally {
            // Restores the previous loader so later tests on this thread do not see the jar.
            thread.setContextClassLoader(previous);
        }
    }

    /**
     * Writes one jar entry: its UTF-8 bytes when text is given, no bytes for a directory entry.
     */
    private static void entry(JarOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new JarEntry(name));
        if (text != null) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        out.closeEntry();
    }

    /**
     * A beans document with a single Greeter bean whose text property is set; id and text go in as
     * written, so they must hold no quote or angle bracket.
     */
    private static String beans(String id, String text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<beans xmlns=\"http://www.springframework.org/schema/beans\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
                + " http://www.springframework.org/schema/beans/spring-beans.xsd\">\n"
                + "  <bean id=\"" + id + "\" class=\"" + Greeter.class.getName() + "\">"
                + "<property name=\"text\" value=\"" + text + "\"/></bean>\n"
                + "</beans>\n";
    }
}
