/*
 * Starts Bootstrap with the IdahoDeUpdater class and the given arguments.
 */
package net.telmenex.am3.webstartreplacementmsi;

public class IdahoDeBootstrap
{
    public static void main(String[] args)
    {
        Bootstrap.doBootstrap(args, "net.telmenex.am3.msiupdater.IdahoDeUpdater");
    }
}
