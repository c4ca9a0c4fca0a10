/*
 * Inserts one meeting and loads the Spring context named in the test, then calls the DWR
 * getSummary through SpringFactory. It expects the meeting's topic for its id and an empty string
 * for a blank id.
 */
package com.obdenix.sirm.web.information.dwr;

import static com.obdenix.sirm.web.information.Rows.insert;
import static com.obdenix.sirm.web.information.Rows.params;
import static org.junit.Assert.assertEquals;

import com.obdenix.sirm.common.spring.SpringFactory;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The out-meeting summary through DWR's OutMettingDwr, the service found in spring/information-context.xml.
 */
public class OutMettingDwrTest {

    @Test
    public void summaryOfAMeetingAndEmptyForABlankId() {
        insert("INFO_EXTERNALBROKERMEETING", "OBJID", 3001, "TITLE", "交流会", "TOPIC", "会议简介");
        SpringFactory.setAppCtxt(new ClassPathXmlApplicationContext("spring/information-context.xml"));
        OutMettingDwr dwr = new OutMettingDwr();
        assertEquals("会议简介", dwr.getSummary(params("id", "3001"), new MockHttpServletRequest()));
        // An id of only whitespace is expected to give the empty string rather than an error.
        assertEquals("", dwr.getSummary(params("id", " "), new MockHttpServletRequest()));
    }
}
