/*
 * Runs a console menu for trying the controller by hand. It lists ports, connects by descriptive
 * name with a poll interval, sends range setup commands and starts continuous reading, and a
 * listener prints the readings. ctrl carries state across loop turns and stays null until a
 * connect succeeds. The loop ends on option 9 or at the end of input.
 */
package org.pelvivel.dsm.hi2550.test;

import com.fazecast.jSerialComm.SerialPort;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.pelvivel.dsm.hi2550.ControllerHI2550;
import org.pelvivel.dsm.hi2550.HI2550DataListener;
import org.pelvivel.dsm.hi2550.model.HI2550Read;

public class TestMain {

    public static void main(String[] args) {
        
        BufferedReader teclado = new BufferedReader(new InputStreamReader(System.in));
        int opcion = -1;
        String nombrePuerto = null;
        // Default poll interval of 1000 ms, replaced whenever a connect reads a new value.
        int frecuenciaLectura = 1000;
        ControllerHI2550 ctrl = null;
        while (opcion != 9) {
            try {
                printMenu();
                // Non-numeric input throws NumberFormatException, which is ignored so the menu
                // shows again; the end of the input exits as option 9 does.
                String linea = teclado.readLine();
                // Trimming allows surrounding spaces, so " 7 " selects option 7.
                opcion = linea == null ? 9 : Integer.valueOf(linea.trim());
                switch (opcion) {
                    case 1:
                        listarPuertosSerie();
                        break;
                    case 2:
                        System.out.print("Introduce el nombre del puerto: ");
                        nombrePuerto = teclado.readLine();
                        System.out.print("Introduce la Frecuencia de Lectura en MiliSegundos: ");
                        // A non-numeric interval throws NumberFormatException before anything is
                        // closed, so an existing connection stays as it was.
                        frecuenciaLectura = Integer.valueOf(teclado.readLine().trim());
                        // Each connect builds a new controller; the previous one is stopped and
                        // closed first.
                        if (ctrl != null) {
                            ctrl.close();
                        }
                        ctrl = configurarPuertoSerie(nombrePuerto, frecuenciaLectura);
                        ctrl.open();
                        System.out.println("Conectado al Puerto Serie ["+nombrePuerto+"]");
                        break;
                    case 3:
                        // Before a connect, ctrl is null, and options 3, 4, 5 and 7 throw
                        // NullPointerException, which the generic catch prints.
                        ctrl.executeSetup(ControllerHI2550.CommandSetup.CHR00);
                        break;
                    case 4:
                        ctrl.executeSetup(ControllerHI2550.CommandSetup.CHR01);
                        break;
                    case 5:
                        ctrl.executeSetup(ControllerHI2550.CommandSetup.CHR02);
                        break;
                    case 7:
                        // Reading runs until a new connection (2) or exit (9) stops it.
                        ctrl.startRead();
                        break;
                    // Closing also stops continuous reading, and the loop condition then ends the
                    // program.
                    case 9:
                        if (ctrl != null) {
                            ctrl.close();
                        }
                        break;
                    // Unlisted numbers, such as 6 or 8, just show the menu again.
                    default:
                        break;
                }
                
                
                
                
            } catch (NumberFormatException nfe) {
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }
    
    private static void printMenu () {
        String menu = "Opciones:\n"
                + "1. Listar Puertos Serie\n"
                + "2. Conectar con Puerto Serie\n"
                + "3. Configurar pH 0.001 [CHR00]\n"
                + "4. Configurar pH 0.01  [CHR01]\n"
                + "5. Configurar pH 0.1   [CHR02]\n"
                + "7. Iniciar Lectura Continua\n"
                + "9. Salir\n"
                + "Selecciona una opción: ";
        System.out.print(menu);
        
    }
    
    /**
     * Prints the descriptive names, which are the names option 2 must be given.
     */
    private static void listarPuertosSerie() {
        SerialPort[] puertos = SerialPort.getCommPorts();
        System.out.println("Serial COM Ports available:");
        for (SerialPort sp: puertos) {
            System.out.println("\t\t"+sp.getDescriptivePortName());
        }        
    }
    
    /**
     * Builds and configures a controller without opening it, so the caller must still call open.
     * Its listener prints each reading through HI2550Read.toString.
     */
    private static ControllerHI2550 configurarPuertoSerie (String nombrePuerto, int frecuenciaLectura) throws Exception {
        ControllerHI2550 ctrl = new ControllerHI2550();
        HI2550DataListener listener = new HI2550DataListener() {
            @Override
            public void setOnDataAvailable(HI2550Read hir, boolean inReadingThread) {
                System.out.println(hir);
            }                    
        };
        ctrl.configure(nombrePuerto);
        ctrl.setFrequencyRead(frecuenciaLectura);
        ctrl.setHi2550DataListener(listener);
        return ctrl;
    }
    
    
}
