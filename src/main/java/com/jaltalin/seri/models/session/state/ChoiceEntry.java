package com.jaltalin.seri.models.session.state;

/**
 * Mutable entry held in ListState's list. Ints default to 0 and label to null, and nothing keeps
 * id or position unique across entries.
 */
public class ChoiceEntry
{
    private int id;
    private String label;
    private int quantity;
    private int weight;
    private int position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getWeight()
    {
        return weight;
    }

    public void setWeight(int weight)
    {
        this.weight = weight;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }
}
