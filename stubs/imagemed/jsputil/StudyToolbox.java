// Stand-in for the host's StudyToolbox: study ID is the folder STUDY_DIR/ID, each subfolder a series, each .png an image.
package imagemed.jsputil;

import imagemed.imsession.IMEnvBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class StudyToolbox
{
	public static String getStudyDescriptionXML(String studyid, String userip, String username) throws IOException
	{
		File[] series = new File(IMEnvBase.getEnv("STUDY_DIR"), studyid).listFiles(File::isDirectory);
		if (series == null) return null;
		Arrays.sort(series);

		StringBuilder xml = new StringBuilder("<study id=\"" + studyid + "\">");
		for (File dir : series) {
			xml.append("<series>");
			File[] frames = dir.listFiles((d, name) -> name.endsWith(".png"));
			Arrays.sort(frames);
			for (File frame : frames) {
				BufferedImage img = ImageIO.read(frame);
				xml.append("<image path=\"" + frame.getAbsolutePath() + "\" width=\"" + img.getWidth() + "\" height=\""
						+ img.getHeight() + "\" bpv=\"" + img.getColorModel().getPixelSize() / 8 + "\"/>");
			}
			xml.append("</series>");
		}
		return xml.append("</study>").toString();
	}
}
