/*
 * Stand-in for the maker's starter framework: a component started with its properties.
 */
package com.obdenix.base.starter;

import java.util.Properties;

public interface IStarter {

    void start(Properties properties) throws Exception;
}
