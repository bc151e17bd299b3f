/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

/**
 * Empty here. In the vim25 SDK, RuntimeFault extends MethodFault and carries its fields.
 */
public class RuntimeFault {
}
