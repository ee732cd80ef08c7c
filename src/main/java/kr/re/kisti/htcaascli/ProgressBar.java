/*
 * Redraws one console line as a 50-cell bar plus percent, job id and description, with a carriage
 * return so each call overwrites the last.
 */
package kr.re.kisti.htcaascli;

public class ProgressBar extends Thread {
	public void printProgBar(int percent, String desc, String jobId) { 
		StringBuilder bar = new StringBuilder("[");
		
		// Each cell is two percent: at 50, cells 0–24 are '=', cell 25 is '>'.
		for(int i = 0; i < 50; i++){
			if(i < (percent/2)){
				bar.append("=");
			}else if(i == (percent/2)){
				bar.append(">");
			}else{ 
				bar.append(" ");
			}
		}
		bar.append("] "+ percent + "% "+jobId+" ");
		
		// At 100, spaces replace the description, blanking leftover text.
		if(percent == 100) {
			if (HTCaasCLI.getOsName().equals("Windows")){
				bar.append("                ");
			}else{
				for (int i = 0; i < desc.length(); i++)
					bar.append(" ");
			}
		} else {
			// 윈도우는 prompt창에 너무 긴 string이 오는 경우 newline처리가 안되기 때문에 20 자로 제한하도록 함
			if (HTCaasCLI.getOsName().equals("Windows"))
				bar.append(desc.length() < (20 - (jobId.length() + 1)) ? desc : desc.substring(0, Math.max(0, 18 - (jobId.length() + 1))) + "..." );
			else
				bar.append(desc);
		}
		
		System.out.print("\r" + bar.toString());
		try { 
			Thread.sleep(1); 
		} catch (InterruptedException e) { 
			e.printStackTrace(); 
		}
	}
}
