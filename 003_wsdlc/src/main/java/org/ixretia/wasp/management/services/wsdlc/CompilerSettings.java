package org.ixretia.wasp.management.services.wsdlc;

/**
 * How the WSDL compiler service compiles: the compiler's output backends, whether it generates
 * all schema types or only those used, the package of the generated interfaces, and the mode of
 * type generation.
 */
public class CompilerSettings {

    public String outputBackends;

    public boolean generateAllTypes;

    public String iFacePackageName;

    public String typesGeneratingMode;
}
