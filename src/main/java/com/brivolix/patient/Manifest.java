package com.brivolix.patient;

/* Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Custom permission names are exposed here as string constants.
     */
    public final static class permission {
        public static final String C2D_MESSAGE = "com.easemob.chatuidemo.permission.C2D_MESSAGE";
    }
}
