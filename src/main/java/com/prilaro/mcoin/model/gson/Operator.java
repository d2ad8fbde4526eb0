package com.prilaro.mcoin.model.gson;

/**
 * One operator of a country in the operator mapping: its MNC and the billing server's id for it.
 */
public class Operator {
    public String mnc;
    public String operatorId;
}
