package discovery.model;

import discovery.data.NarrativeDataManager;

import java.util.StringTokenizer;

/**
 * Text fields of a task's narrative, tied to the task by its id. removeContent edits the lists and
 * writes the narrative back.
 */
public class NarrativeModel 		
{	
    private String author, date, version, purpose, actors,
	objects, preconditions, postconditions, description, exceptions,
	concerns;
    private Integer id, task;

    /**
     * Type codes for removeContent. EXCEPTION has no branch there, so it only re-saves the
     * narrative.
     */
    public static int DISPATCH = 0, EXCEPTION = 1, ACTOR = 2, OBJECT = 3;
    
    /**
     * Class constructor.
     */
    public NarrativeModel()
    {
	// Draws the next narrative id from the counter file each time.
	id = IDGenerator.generateNarrativeID();
	task = null;
	author = null;
	version = null;
	purpose = null;
	preconditions = null;
	postconditions = null;
	description = null;
	exceptions = null;
	concerns = null;
	actors = null;
	objects = null;
	date = null;
    }
    
    /**
     * Class constructor.
     *
     * @param id The narrative's id.
     * @param task The id of the task the narrative belongs to.
     * @param author The author of the narrative.
     * @param date The date the narrative was created.
     * @param version The current version of the narrative.
     * @param purpose The purpose of the task.
     * @param actors The actors the task involves.
     * @param objects The objects the task involves.
     * @param preconditions The task's preconditions.
     * @param postconditions The task's postconditions.
     * @param description An introduction to the task.
     * @param exceptions The task's exceptions.
     * @param concerns The concerns about the task.
     */
    public NarrativeModel(Integer id, Integer task, String author, String date,
			  String version, String purpose, String actors,
			  String objects, String preconditions,
			  String postconditions, String description, String exceptions,
			  String concerns)
    {
	this.id = id;
	this.task = task;
	this.author = author;
	this.version = version;
	this.purpose =  purpose;
	this.preconditions = preconditions;
	this.postconditions = postconditions;
	this.description = description;
	this.exceptions = exceptions;
	this.concerns = concerns;
	this.actors = actors;
	this.objects = objects;
	this.date = date;
    }

    public void setTask(Integer task)
    {
	this.task = task;
    }

    public void setAuthor(String author)
    {
	this.author = author;
    }

    public void setVersion(String version)
    {
	this.version = version;
    }

    public void setPurpose(String purpose)
    {
	this.purpose = purpose;
    }

    public void setPreconditions(String preconditions)
    {
	this.preconditions = preconditions;
    }

    public void setPostconditions(String postconditions)
    {
	this.postconditions = postconditions;
    }

    public void setDescription(String description)
    {
	this.description = description;
    }

    public void setExceptions(String exceptions)
    {
	this.exceptions = exceptions;
    }

    public void setConcerns(String concerns)
    {
	this.concerns = concerns;
    }

    public void setActors(String actors)
    {
	this.actors = actors;
    }

    public void setObjects(String objects)
    {
	this.objects = objects;
    }

    public void setDate(String date)
    {
	this.date = date;
    }

    public Integer getID()
    {
	return id;
    }

    public Integer getTask()
    {
	return task;
    }

    public String getAuthor()
    {
	return author;
    }

    public String getVersion()
    {
	return version;
    }

    public String getPurpose()
    {
	return purpose;
    }

    public String getPreconditions()
    {
	return preconditions;
    }

    public String getPostconditions()
    {
	return postconditions;
    }

    public String getDescription()
    {
	return description;
    }

    public String getExceptions()
    {
	return exceptions;
    }

    public String getConcerns()
    {
	return concerns;
    }

    public String getActors()
    {
	return actors;
    }

    public String getObjects()
    {
	return objects;
    }

    public String getDate()
    {
	return date;
    }

    /**
     * Removes one named entry from the actors or objects list, or a dispatch tag from the
     * description, then saves the narrative.
     */
    public void removeContent(String toRemove, int type)
    {
	if (type == ACTOR)
	    {
		StringBuffer newActorsSBuff = new StringBuffer();
		// The list is split on whitespace, and an entry matches only with its trailing comma. So
		// "Clerk" turns "Clerk, Manager," into "Manager, ". Rebuilt lists use single spaces and
		// end with a space.
		StringTokenizer st = new StringTokenizer(actors);
		while (st.hasMoreTokens())
		    {
			String currentTok = st.nextToken();
			if (!(currentTok.equals(toRemove+",")))
			    {
				newActorsSBuff.append(currentTok+" ");
			    }
		    }
		actors = newActorsSBuff.toString();
	    }
	else if (type == OBJECT)
	    {
		StringBuffer newObjectsSBuff = new StringBuffer();
		// Same rule as the actors list, applied to objects.
		StringTokenizer st = new StringTokenizer(objects);
		while (st.hasMoreTokens())
		    {
			String currentTok = st.nextToken();
			if (!(currentTok.equals(toRemove+",")))
			    {
				newObjectsSBuff.append(currentTok+" ");
			    }
		    }
		objects = newObjectsSBuff.toString();
	    }
	else if (type == DISPATCH)
	    {
		StringBuffer desc = new StringBuffer(description);
		int indexOfTag = desc.indexOf("[>"+toRemove+"]");
		// The tag is "[>" + name + "]", three characters plus the name, so "[>Pay]" spans 6
		// characters. A child renamed after linking, or linked by Push Down, has no tag to drop.
		if (indexOfTag >= 0)
		    desc.delete(indexOfTag, indexOfTag+(3+toRemove.length()));
		description = desc.toString();
	    }
	// Saved for every type, including ones that change nothing.
	new NarrativeDataManager().updateNarrative(this);
    }
}
