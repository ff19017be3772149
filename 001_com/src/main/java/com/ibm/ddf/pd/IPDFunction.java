package com.ibm.ddf.pd;

/**
 * PD function interface
 *
 */
public interface IPDFunction {
    /**
     * Run this function
     */
    String invoke(StateRecord state, IStateProperty referenceRetriever);
    
    /**
     * Return a description how to use this PD function
     * @return function syntax and in-parameters description
     */
    String help();
}
