/*
 * process writes one Java interface per port type through the CompilerIO, with one no-argument
 * void method per operation, in the package from setIfacesPackage. The endpoint URL only appears
 * in a comment, and the backends, the all-types flag and the types mode are stored but never read.
 */
package org.garnetor.wasp.tools.wsdlc;

import java.io.IOException;
import java.io.PrintWriter;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.PortType;

import org.garnetor.transport.client.Endpoint;
import org.garnetor.wasp.tools.CompilerIO;

/**
 * Stand-in for the web-service runtime's WSDL compiler. It writes, through its CompilerIO, one
 * Java interface per portType of the definition, with one method per operation, in the
 * interfaces package. The other settings are kept but change nothing in this stand-in.
 */
public class WSDLCompiler {

    private Definition definition;
    private Endpoint endpoint;
    private CompilerIO compilerIO;
    private String outputBackends;
    private boolean generatingAllTypes;
    private String ifacesPackage;
    private String typesGeneratingMode;

    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public void setCompilerIO(CompilerIO compilerIO) {
        this.compilerIO = compilerIO;
    }

    public void setOutputBackends(String outputBackends) {
        this.outputBackends = outputBackends;
    }

    public void setGeneratingAllTypes(boolean generatingAllTypes) {
        this.generatingAllTypes = generatingAllTypes;
    }

    public void setIfacesPackage(String ifacesPackage) {
        this.ifacesPackage = ifacesPackage;
    }

    public void setTypesGeneratingMode(String typesGeneratingMode) {
        this.typesGeneratingMode = typesGeneratingMode;
    }

    public void process() throws WSDLCompilerException, IOException {
        if (definition == null || compilerIO == null) {
            throw new WSDLCompilerException("No definition or compiler output to process");
        }
        String pkg = ifacesPackage == null ? "" : ifacesPackage;
        for (Object o : definition.getPortTypes().values()) {
            PortType portType = (PortType) o;
            String name = javaName(portType.getQName().getLocalPart());
            try (PrintWriter out = compilerIO.getWriter((pkg.isEmpty() ? "" : pkg.replace('.', '/') + "/") + name + ".java")) {
                if (!pkg.isEmpty()) {
                    out.println("package " + pkg + ";");
                    out.println();
                }
                out.println("/** Port type " + portType.getQName() + (endpoint == null ? "" : " of " + endpoint.getUrl()) + " */");
                out.println("public interface " + name + " {");
                for (Object op : portType.getOperations()) {
                    out.println("    void " + javaName(((Operation) op).getName()) + "();");
                }
                out.println("}");
            }
        }
    }

    private static String javaName(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            sb.append(sb.length() == 0 ? (Character.isJavaIdentifierStart(c) ? c : '_') : (Character.isJavaIdentifierPart(c) ? c : '_'));
        }
        return sb.toString();
    }
}
