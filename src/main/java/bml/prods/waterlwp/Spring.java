/*
 * A one-dimensional damped spring, advanced by one fixed step per update: acceleration, then
 * velocity, then length. Length is then clamped to within maxDisplacement of the natural length.
 * The no-argument constructor leaves every field at zero until reset is called. Water builds
 * springs that way and resets them in setWaterLine. addVelocity and addActualLength let outside
 * code push the spring.
 */
package bml.prods.waterlwp;

import com.badlogic.gdx.math.MathUtils;

public class Spring
{
    private float _k;
    private float _actualLength;
    private float _naturalLength;
    private float _velocity;
    private float _acceleration;
    private float _dampening;
    private float _maxDisplacement;

    public Spring(float k, float naturalLength, float dampening, float maxDisplacement)
    {
        reset(k, naturalLength, dampening, maxDisplacement);
    }

    public Spring()
    {}

    public void update()
    {
        // Worked step with k=0.09 and dampening 0.01: length 10 above natural and velocity 0 give
        // acceleration -0.9, so velocity becomes -0.9 and the offset becomes 9.1.
        _acceleration = -_k * (_actualLength - _naturalLength) - _dampening * _velocity;
        _velocity += _acceleration;
        _actualLength += _velocity;
        // Only the length is clamped; velocity keeps its value even when the length hits a bound.
        _actualLength = MathUtils.clamp(_actualLength,
                _naturalLength - _maxDisplacement,
                _naturalLength + _maxDisplacement);
    }

    public float getActualLength()
    {
        return _actualLength;
    }

    public void addVelocity(float v)
    {
        _velocity += v;
    }

    public void addActualLength(float l)
    {
        _actualLength += l;
    }

    /**
     * Also puts the spring at rest at its natural length with zero velocity and acceleration.
     */
    public void reset(float k, float naturalLength, float dampening,
                      float maxDisplacement)
    {
        _k = k;
        _naturalLength = naturalLength;
        _dampening = dampening;
        _maxDisplacement = maxDisplacement;
        _actualLength = naturalLength;
        _velocity = 0;
        _acceleration = 0;
    }
}
