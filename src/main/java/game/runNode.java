/*
 * Asks on the console whether to run a planet or a ship, repeating the question until 1 or 2 is
 * entered, then starts that node; entering 0 ends the program instead.
 */
package game;

import java.util.Scanner;

public class runNode {

	public static void main(String[] args) throws InterruptedException {
			
		// Node holder
		GameNode node;
		
		//Scanner ...
		Scanner in = new Scanner(System.in);
		
		// Check for selection
		while(true){
			//Shell info
			System.out.println("Planet [1] or ship [2], [0] for exit ? Select: ");
			
			// Blocks until a full line is read from standard input.
			String input = in.nextLine();
			
			//Transform to int, -1 for no number
			int value = -1;
			try {
				// Input that is not an integer leaves value at -1, which falls through to the
				// "Wrong value." message.
				value = Integer.valueOf(input);
			} catch (NumberFormatException nfe) {
			}
			
			//Case switch
			if(value == 0){
				System.out.println("Finish selection");
				// Exits the program without creating a node.
				System.exit(0);
			}
			if(value == 1){
				System.out.println("Planet selected");
				node = new PlanetNode();
				// Leaving the loop only by these breaks, after node is assigned, is what lets node
				// be used below.
				break;
			}
			if(value == 2){
				System.out.println("Ship selected");
				node = new ShipNode();
				break;
			}
			// Catches every other number, including the -1 set for non-numeric input.
			if(value != 1 && value != 2 && value != 0){
				System.out.println("Wrong value.");
			}
		}
		
		// Start node
		node.startNode();

	}
}
