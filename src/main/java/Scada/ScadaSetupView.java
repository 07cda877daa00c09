/*
 * Adds a name to the screen setup state of AbstractScreenSetupView; the copy constructor lets the
 * parent copy its state, then copies the name.
 */
package Scada;

import Base.AbstractScreenSetupView;

public class ScadaSetupView extends AbstractScreenSetupView
{
protected String name = null;

public ScadaSetupView()
{
	;
}

public ScadaSetupView(String name)
{
	this.name = name;
}

public ScadaSetupView(ScadaSetupView source)
{
	super(source);
	this.name = source.name;
}

public void setName(String name)
{
	this.name = name;
}

public String getName()
{
	return this.name;
}

}
