/*
 * Base for objects that queue sprite draws into one shared SpriteQueue, tagging each draw with the
 * instance's own id block.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable
{
	private static SpriteQueue listener;
	
	// Offset added to sequence ids for this instance
	private int instanceId;
	
	private static int instanceCounter;
	
	public Drawable()
	{
		// Ids step by 256 per instance, so instanceId+seq is unique for seq 0-255.
		instanceId = instanceCounter;
		instanceCounter += 256;
	}
	
	public abstract int getDepth();
	
	public final void dispatch(SpriteSheet s, int x, int y, int seq)
	{
		if(listener == null)
			return;
		else if(listener.mode == 1)
			listener.add(s, x, y, seq, instanceId + seq);
	}
	
	public abstract void render(Graphics g);
	
	// Sets the queue that dispatch writes to
	public final static void setRecorder(SpriteQueue q)
	{
		listener = q;
	}
}
